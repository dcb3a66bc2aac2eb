/*
 * Pairs an ID with a title and gives value equality over both fields.
 */
package com.velrarel.cloud.model;

import android.text.TextUtils;

public class Filter {
  public final String id;
  public final String title;

  public Filter(String id, String title) {
    this.id = id;
    this.title = title;
  }

  @Override
  public int hashCode() {
    // Uses the 17/31 combination with null mapped to 0; when both fields are null the result is
    // 17*31*31 = 16337.
    int hash = 17;
    hash = hash * 31 + ((id == null) ? 0 : id.hashCode());
    hash = hash * 31 + ((title == null) ? 0 : title.hashCode());
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Filter))
      return false;
    if (obj == this)
      return true;

    Filter filter = (Filter) obj;
    // title is compared null-safely by TextUtils.equals, but id.equals needs this filter's id to
    // be non-null.
    return id.equals(filter.id) && TextUtils.equals(title, filter.title);
  }
}
