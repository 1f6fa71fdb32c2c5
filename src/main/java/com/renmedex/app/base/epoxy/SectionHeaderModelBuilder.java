/*
 * Chained setters for a header model: ids given as numbers, and the header text.
 */
package com.renmedex.app.base.epoxy;

public interface SectionHeaderModelBuilder {
  SectionHeaderModelBuilder id(Number... ids);

  SectionHeaderModelBuilder header(String header);
}
