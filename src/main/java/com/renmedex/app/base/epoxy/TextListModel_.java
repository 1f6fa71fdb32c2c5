/*
 * Concrete text-row model. Its setters call onMutation before writing, and the bind hooks check
 * that the model is unchanged since it was added. equals and hashCode, over the click action,
 * text, start icon and two flags, decide when Epoxy's diff rebinds the row.
 */
package com.renmedex.app.base.epoxy;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class TextListModel_ extends TextListModel implements GeneratedModel<CommonViewHolder>, TextListModelBuilder {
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
  public TextListModel_ onClick(Function0<Unit> onClick) {
    onMutation();
    super.setOnClick(onClick);
    return this;
  }

  /**
   * Getters that return the current values, next to the chainable setters of the same name.
   */
  public Function0<Unit> onClick() {
    return getOnClick();
  }

  @Override
  public TextListModel_ text(CharSequence text) {
    onMutation();
    this.text = text;
    return this;
  }

  public CharSequence text() {
    return text;
  }

  @Override
  public TextListModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public TextListModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  protected CommonViewHolder createNewHolder() {
    return new CommonViewHolder();
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof TextListModel_)) return false;
    if (!super.equals(o)) return false;
    TextListModel_ that = (TextListModel_) o;
    // The click action is compared with equals, which for a Kotlin lambda expression means
    // identity. A lambda created anew on each build therefore makes the models differ, and the row
    // rebinds.
    if (getOnClick() != null ? !getOnClick().equals(that.getOnClick()) : that.getOnClick() != null) {
      return false;
    }
    if (getShowBottomSeparator() != that.getShowBottomSeparator()) {
      return false;
    }
    if (getShowImageViewEnd() != that.getShowImageViewEnd()) {
      return false;
    }
    // drawableResStart is nullable and compared by equals, so a null resource and a set one
    // differ.
    if (getDrawableResStart() != null ? !getDrawableResStart().equals(that.getDrawableResStart()) : that.getDrawableResStart() != null) {
      return false;
    }
    if (text != null ? !text.equals(that.text) : that.text != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (getOnClick() != null ? getOnClick().hashCode() : 0);
    result = 31 * result + (getShowBottomSeparator() ? 1 : 0);
    result = 31 * result + (getShowImageViewEnd() ? 1 : 0);
    result = 31 * result + (getDrawableResStart() != null ? getDrawableResStart().hashCode() : 0);
    // text is a CharSequence, so its equality and hash follow its own type; Strings compare by
    // content.
    result = 31 * result + (text != null ? text.hashCode() : 0);
    return result;
  }
}
