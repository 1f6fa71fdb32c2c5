/*
 * Chained setters for a text row: an id from a number or a key, the text and the click action.
 */
package com.renmedex.app.base.epoxy;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface TextListModelBuilder {
  TextListModelBuilder id(long id);

  TextListModelBuilder id(CharSequence key);

  TextListModelBuilder onClick(Function0<Unit> onClick);

  TextListModelBuilder text(CharSequence text);
}
