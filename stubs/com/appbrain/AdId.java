package com.appbrain;

/**
 * Stand-in for the AppBrain ad SDK's ad placement id, which no registry serves. Only the member
 * that the app uses is here.
 */
public class AdId {
    public static final AdId DEFAULT = new AdId();
}
