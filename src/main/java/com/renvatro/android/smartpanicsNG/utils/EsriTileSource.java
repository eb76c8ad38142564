/*
 * osmdroid tile source for zoom levels 0 to 19 as 256-pixel tiles from one base URL, building each
 * tile address from the packed tile index.
 */
package com.renvatro.android.smartpanicsNG.utils;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

/**
 * Esri World Imagery satellite tiles; the service orders the path as zoom/row/column.
 */
public class EsriTileSource extends OnlineTileSourceBase {

    public EsriTileSource() {
        super("EsriWorldImagery", 0, 19, 256, "",
                new String[]{"https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/"},
                "Esri, Maxar, Earthstar Geographics");
    }

    @Override
    public String getTileURLString(long pMapTileIndex) {
        // Y comes before X: zoom 3, x 5, y 2 gives the base URL followed by "3/2/5".
        return getBaseUrl() + MapTileIndex.getZoom(pMapTileIndex) + "/" + MapTileIndex.getY(pMapTileIndex)
                + "/" + MapTileIndex.getX(pMapTileIndex);
    }
}
