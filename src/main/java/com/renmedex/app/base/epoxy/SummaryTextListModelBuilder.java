/*
 * Chained setters for a summary row: a key-based id, title, caption, icon, click action and
 * whether a separator shows below. Each returns the builder so calls chain.
 */
package com.renmedex.app.base.epoxy;

import android.graphics.drawable.Drawable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface SummaryTextListModelBuilder {
  SummaryTextListModelBuilder id(CharSequence key, CharSequence... otherKeys);

  SummaryTextListModelBuilder caption(String caption);

  SummaryTextListModelBuilder iconDrawable(Drawable iconDrawable);

  SummaryTextListModelBuilder onClick(Function0<Unit> onClick);

  SummaryTextListModelBuilder showBottomSeparator(boolean showBottomSeparator);

  SummaryTextListModelBuilder title(String title);
}
