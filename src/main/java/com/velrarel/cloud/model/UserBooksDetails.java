/*
 * Lists a user's sample and purchased book IDs plus a subscription string; the validator requires
 * both lists but not subscription.
 */
package com.velrarel.cloud.model;

import java.util.List;

public class UserBooksDetails {
  public final String subscription;
  public final List<String> samples;
  public final List<String> purchased;

  public UserBooksDetails(String subscription, List<String> samples, List<String> purchased) {
    this.subscription = subscription;
    this.samples = samples;
    this.purchased = purchased;
  }
}
