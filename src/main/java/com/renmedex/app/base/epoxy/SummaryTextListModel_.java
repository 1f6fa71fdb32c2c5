/*
 * Concrete summary-row model. Each setter calls onMutation before writing, so a model already
 * added to a controller is not changed, and the bind hooks check that nothing changed since it was
 * added. equals and hashCode decide when Epoxy's diff rebinds the row. Besides the attributes the
 * builder sets, equality also covers redCaption, tintColor and hideValue, which this class only
 * reads.
 */
package com.renmedex.app.base.epoxy;

import android.graphics.drawable.Drawable;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class SummaryTextListModel_ extends SummaryTextListModel implements GeneratedModel<CommonViewHolder>, SummaryTextListModelBuilder {
  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder eph, CommonViewHolder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(CommonViewHolder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public SummaryTextListModel_ onClick(Function0<Unit> onClick) {
    onMutation();
    super.setOnClick(onClick);
    return this;
  }

  @Override
  public SummaryTextListModel_ title(String title) {
    onMutation();
    // title is written as a field, while caption and the others go through the base class setters;
    // the getters below read them the same ways.
    this.title = title;
    return this;
  }

  public String title() {
    return title;
  }

  @Override
  public SummaryTextListModel_ showBottomSeparator(boolean showBottomSeparator) {
    onMutation();
    super.setShowBottomSeparator(showBottomSeparator);
    return this;
  }

  @Override
  public SummaryTextListModel_ caption(String caption) {
    onMutation();
    super.setCaption(caption);
    return this;
  }

  public String caption() {
    return getCaption();
  }

  @Override
  public SummaryTextListModel_ iconDrawable(Drawable iconDrawable) {
    onMutation();
    super.setIconDrawable(iconDrawable);
    return this;
  }

  @Override
  public SummaryTextListModel_ id(CharSequence key1, CharSequence... id2) {
    super.id(key1, id2);
    return this;
  }

  @Override
  protected CommonViewHolder createNewHolder() {
    return new CommonViewHolder();
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof SummaryTextListModel_)) return false;
    if (!super.equals(o)) return false;
    SummaryTextListModel_ that = (SummaryTextListModel_) o;
    // Only whether a click action is present counts. Replacing one lambda with another therefore
    // leaves the models equal, and Epoxy does not rebind the row for it.
    if ((getOnClick() == null) != (that.getOnClick() == null)) {
      return false;
    }
    if (title != null ? !title.equals(that.title) : that.title != null) {
      return false;
    }
    if (getShowBottomSeparator() != that.getShowBottomSeparator()) {
      return false;
    }
    if (getCaption() != null ? !getCaption().equals(that.getCaption()) : that.getCaption() != null) {
      return false;
    }
    if (getRedCaption() != that.getRedCaption()) {
      return false;
    }
    // Drawable does not override equals, so only the same Drawable instance counts as equal, and a
    // freshly loaded icon makes the model differ.
    if (getIconDrawable() != null ? !getIconDrawable().equals(that.getIconDrawable()) : that.getIconDrawable() != null) {
      return false;
    }
    if (getTintColor() != that.getTintColor()) {
      return false;
    }
    if (getHideValue() != that.getHideValue()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Matching equals, the click action adds only 1 or 0, never its own hash.
    result = 31 * result + (getOnClick() != null ? 1 : 0);
    result = 31 * result + (title != null ? title.hashCode() : 0);
    result = 31 * result + (getShowBottomSeparator() ? 1 : 0);
    result = 31 * result + (getCaption() != null ? getCaption().hashCode() : 0);
    result = 31 * result + (getRedCaption() ? 1 : 0);
    result = 31 * result + (getIconDrawable() != null ? getIconDrawable().hashCode() : 0);
    // The colour int goes in as it is. With result r and tint 0xFF000000, this step gives 31 * r +
    // 0xFF000000, wrapping on overflow.
    result = 31 * result + getTintColor();
    result = 31 * result + (getHideValue() ? 1 : 0);
    return result;
  }
}
