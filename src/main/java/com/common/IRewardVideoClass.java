/*
 * Declares init, cancel, and placeId-keyed preload, create and award-check methods; the award
 * check returns an int.
 */
package com.common;

public interface IRewardVideoClass {
    void init();

    int checkHaveAward(String placeId);

    void preloadAD(String placeId);

    void createAD(final String placeId,String videoid);


    void cancelAD();



}
