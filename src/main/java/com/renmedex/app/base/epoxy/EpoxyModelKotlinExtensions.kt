package com.renmedex.app.base.epoxy

import com.airbnb.epoxy.EpoxyController

/**
 * Builds a HeaderBannerModel_, applies the caller's setup, then adds it to this controller; the
 * same pattern repeats for every model below, so an id must be set inside the block, since Epoxy
 * rejects models added without one.
 */
public fun EpoxyController.headerBanner(modelInitializer: HeaderBannerModelBuilder.() -> Unit) {
  HeaderBannerModel_().apply(modelInitializer).addTo(this)
}

public fun EpoxyController.sectionHeader(modelInitializer: SectionHeaderModelBuilder.() -> Unit) {
  SectionHeaderModel_().apply(modelInitializer).addTo(this)
}

/**
 * The model is added only after the block runs, so attributes set inside the initializer are in
 * place before the controller sees the model.
 */
public fun EpoxyController.summaryTextList(modelInitializer: SummaryTextListModelBuilder.() -> Unit
    ) {
  SummaryTextListModel_().apply(modelInitializer).addTo(this)
}

public fun EpoxyController.clickTextSwitch(modelInitializer: ClickTextSwitchModelBuilder.() -> Unit
    ) {
  ClickTextSwitchModel_().apply(modelInitializer).addTo(this)
}

public fun EpoxyController.basicEditText(modelInitializer: BasicEditTextModelBuilder.() -> Unit) {
  BasicEditTextModel_().apply(modelInitializer).addTo(this)
}

public fun EpoxyController.categoryList(modelInitializer: CategoryListModelBuilder.() -> Unit) {
  CategoryListModel_().apply(modelInitializer).addTo(this)
}

public fun EpoxyController.filterTemplatePager(modelInitializer: FilterTemplatePagerModelBuilder.()
    -> Unit) {
  FilterTemplatePagerModel_().apply(modelInitializer).addTo(this)
}

public fun EpoxyController.iconTextSwitch(modelInitializer: IconTextSwitchModelBuilder.() -> Unit) {
  IconTextSwitchModel_().apply(modelInitializer).addTo(this)
}

public fun EpoxyController.billItem(modelInitializer: BillItemModelBuilder.() -> Unit) {
  BillItemModel_().apply(modelInitializer).addTo(this)
}

public fun EpoxyController.textSwitch(modelInitializer: TextSwitchModelBuilder.() -> Unit) {
  TextSwitchModel_().apply(modelInitializer).addTo(this)
}

public fun EpoxyController.historyItem(modelInitializer: HistoryItemModelBuilder.() -> Unit) {
  HistoryItemModel_().apply(modelInitializer).addTo(this)
}

public fun EpoxyController.textList(modelInitializer: TextListModelBuilder.() -> Unit) {
  TextListModel_().apply(modelInitializer).addTo(this)
}

public fun EpoxyController.listSeparator(modelInitializer: ListSeparatorModelBuilder.() -> Unit) {
  ListSeparatorModel_().apply(modelInitializer).addTo(this)
}

public fun EpoxyController.basicText(modelInitializer: BasicTextModelBuilder.() -> Unit) {
  BasicTextModel_().apply(modelInitializer).addTo(this)
}

/**
 * Gap takes the same builder pattern as the other models; any attribute left unset in the block
 * keeps its default from the model class.
 */
public fun EpoxyController.gap(modelInitializer: GapModelBuilder.() -> Unit) {
  GapModel_().apply(modelInitializer).addTo(this)
}
