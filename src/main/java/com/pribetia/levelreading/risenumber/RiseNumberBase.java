/*
 * Contract for a chainable animated number view: set an int or float target and a duration,
 * optionally set an end callback, then start.
 */
package com.pribetia.levelreading.risenumber;

public interface RiseNumberBase
{
  public  RiseNumberTextView withNumber(float number);

  public  RiseNumberTextView withNumber(int number);

  public  RiseNumberTextView setDuration(long duration);

  public  void setOnEnd(RiseNumberTextView.EndListener callback);

  public  void start();
}
