/*
 * Holds one HttpClient task handle and one ArtistTemplateMisson callback reference as private
 * fields.
 */
package com.obdedex.com.chargeTemplate.mission;

import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.artist.misson.ArtistTemplateMisson;

public class GetBuyedTemplateMission {
    private HttpClient.Task mTask;
    private ArtistTemplateMisson.Callbacks mCallbacks;

}
