/*
 * Chained setters for a separator model: an id, from a number or from keys, and the start margin
 * in dp.
 */
package com.renmedex.app.base.epoxy;

public interface ListSeparatorModelBuilder {
  ListSeparatorModelBuilder id(long id);

  ListSeparatorModelBuilder id(CharSequence key, CharSequence... otherKeys);

  ListSeparatorModelBuilder startMargin(float startMargin);
}
