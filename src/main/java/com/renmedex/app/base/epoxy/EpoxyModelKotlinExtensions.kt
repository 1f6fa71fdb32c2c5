/*
 * Each extension builds an Epoxy-generated model, runs the caller's block on its builder to set
 * attributes, then adds it to this controller, so it is meant to be called while the controller
 * builds its models.
 */
package com.renmedex.app.base.epoxy

import com.airbnb.epoxy.EpoxyController

/**
 * For example, sectionHeader { } adds a section header model that keeps all its default attribute
 * values.
 */
public fun EpoxyController.sectionHeader(modelInitializer: SectionHeaderModelBuilder.() -> Unit) {
  SectionHeaderModel_().apply(modelInitializer).addTo(this)
}

public fun EpoxyController.summaryTextList(modelInitializer: SummaryTextListModelBuilder.() -> Unit
    ) {
  SummaryTextListModel_().apply(modelInitializer).addTo(this)
}

public fun EpoxyController.textList(modelInitializer: TextListModelBuilder.() -> Unit) {
  TextListModel_().apply(modelInitializer).addTo(this)
}

public fun EpoxyController.listSeparator(modelInitializer: ListSeparatorModelBuilder.() -> Unit) {
  ListSeparatorModel_().apply(modelInitializer).addTo(this)
}

