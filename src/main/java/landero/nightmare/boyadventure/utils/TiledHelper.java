package landero.nightmare.boyadventure.utils;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

/**
 * Tile look-ups from level coordinates. Cell arguments are column and row on the world layer
 * unless a layer is given. Empty cells and cells outside the map have no properties.
 */
public class TiledHelper {
    TiledMapTileLayer mapLayer;

    public void setMapLayer(TiledMapTileLayer mapLayer) {
        this.mapLayer = mapLayer;
    }

    /**
     * Rounds down, so a point left of the map is a negative column, not column 0. With 70-wide
     * tiles, x 140 is column 2 and x -10 is column -1.
     */
    public int getTileX(float x) {
        return (int) Math.floor(x / mapLayer.getTileWidth());
    }

    public int getTileY(float y) {
        return (int) Math.floor(y / mapLayer.getTileHeight());
    }

    public boolean tileContainsProperty(int x, int y, String property) {
        return tileContainsProperty(mapLayer, x, y, property);
    }

    /**
     * Checks the world-layer cell under the point (x, y) in level coordinates.
     */
    public boolean tileContainsProperty(float x, float y, String property) {
        return tileContainsProperty(getTileX(x), getTileY(y), property);
    }

    public boolean tileContainsProperty(TiledMapTileLayer layer, int x, int y, String property) {
        // getCell gives null outside the layer, for example the column -999 that Player uses
        // for "no tile"; a removed tile leaves its cell with a null tile. A map may have no water
        // layer, which then holds no tiles.
        TiledMapTileLayer.Cell cell = layer == null ? null : layer.getCell(x, y);
        return cell != null && cell.getTile() != null && cell.getTile().getProperties().containsKey(property);
    }

    /**
     * Callers ask only after tileContainsProperty said yes. The value comes back as text whether
     * the map typed it or not, so a key id 2 reads "2".
     */
    public String getTilePropertyValue(int x, int y, String property) {
        return mapLayer.getCell(x, y).getTile().getProperties().get(property).toString();
    }
}
