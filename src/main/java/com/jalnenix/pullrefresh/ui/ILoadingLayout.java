/*
 * Defines what a pull-to-refresh header exposes: its content size, a pull callback taking an
 * offset, and a state from the State enum, whose LOADING value is marked deprecated.
 */
package com.jalnenix.pullrefresh.ui;

public abstract interface ILoadingLayout
{
  public abstract int getContentSize();

  public abstract State getState();

  public abstract void onPull(float offset);

  public abstract void setState(State state);

  public static enum State
  {
    NONE,
    RESET,
    PULL_TO_REFRESH,
    RELEASE_TO_REFRESH,
    REFRESHING,
    @Deprecated
    LOADING,
    NO_MORE_DATA,
    TAP
  }
}
