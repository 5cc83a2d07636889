package zalvevan.bloodcells.DataModels;

import org.json.JSONObject;

/**
 * A blood bank from the nearby search: its name, its geometry object as the search sends it, its
 * vicinity and its distance from the user in kilometres.
 */
public class BloodBankDataModel {
    private final String name;
    private final JSONObject geometry;
    private final String vicinity;
    private double distance;

    public BloodBankDataModel(String name, JSONObject geometry, String vicinity) {
        this.name = name;
        this.geometry = geometry;
        this.vicinity = vicinity;
    }

    public String getName() {
        return name;
    }

    public JSONObject getGeometry() {
        return geometry;
    }

    public String getVicinity() {
        return vicinity;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
