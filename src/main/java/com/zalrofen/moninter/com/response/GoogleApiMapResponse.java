/*
 * Models a map API reply: a list of results, each with address components, a formatted address and
 * a geometry location, plus an optional error message. The outer helpers scan the results in order
 * and return the first match. The department is the short name of the first component tagged
 * administrative_area_level_2. Latitude and longitude are each the first coordinate that is not
 * -1.0. The nested Result offers the same lookups within a single result through one shared type
 * search.
 */
package com.zalrofen.moninter.com.response;

import com.google.api.client.util.Key;

import java.util.ArrayList;

/**
 * Classe <b>GoogleApiMapResponse</b><br/>
 * Resultat http renvoyé par Google Api Map to parse
 */
@SuppressWarnings("serial")
public class GoogleApiMapResponse extends BaseResponse {

    /**
     * Type tags compared against each address component's "types" list; a component can carry
     * several tags, so matching uses contains rather than equality.
     */
    public static final String ADRESS_TYPE_ADM_AREA_1 = "administrative_area_level_1";
    public static final String ADRESS_TYPE_ADM_AREA_2 = "administrative_area_level_2";
    public static final String ADRESS_TYPE_STREET_NUMBER = "street_number";
    public static final String ADRESS_TYPE_ROUTE = "route";
    public static final String ADRESS_TYPE_COUNTRY = "country";
    public static final String ADRESS_TYPE_LOCALITY = "locality";
    public static final String ADRESS_TYPE_SUBLOCALITY = "sublocality";
    public static final String ADRESS_TYPE_POLITICAL = "political";
    public static final String ADRESS_TYPE_POSTAL = "postal_code";

    @Key("error_message")
    private String errorMessage;

    @Key("results")
    private ArrayList<Result> results;

    public ArrayList<Result> getAdressComponents() {
        return results;
    }

    public void setAdressComponents(ArrayList<Result> adressComponents) {
        this.results = adressComponents;
    }

    /**
     * Walks the results in order and, within each, the components in order, returning the short
     * name of the first one tagged administrative_area_level_2; null when no component has that
     * tag.
     */
    public String getDept() {
        for (Result result : results) {
            for (AdressComponent adress : result.getAdressComponents()) {

                if (adress.getTypes().contains(ADRESS_TYPE_ADM_AREA_2)) {
                    return adress.getShortName();
                }
            }
        }
        return null;
    }

    // -1 signifie "pas de coordonnee"
    public double getLat() {
        // -1.0 is skipped as a no-coordinate marker, so results holding [-1.0, 48.85] give 48.85;
        // if every result holds -1.0, or there are none, the method returns -1.0 itself.
        for (Result result : results) {
            double lat = result.getGeometry().getLocation().getLat();
            if (lat != -1.0) {
                return lat;
            }
        }
        return -1.0;
    }
    /**
     * Searched separately from latitude, so the longitude comes from the first result whose own
     * longitude is not -1.0 and may belong to a different result than the value getLat returns.
     */
    public double getLng() {
        for (Result result : results) {
            double lng = result.getGeometry().getLocation().getLng();
            if (lng!= -1.0) {
                return lng;
            }
        }
        return -1.0;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * One entry of "results"; its lookups only look at its own components, unlike the outer
     * getDept, which spans every result.
     */
    public static class Result {
        @Key("address_components")
        private ArrayList<AdressComponent> adressComponents;

        @Key("formatted_address")
        private String formattedAddress;

        @Key("geometry")
        private Geometry geometry;

        public ArrayList<AdressComponent> getAdressComponents() {
            return adressComponents;
        }

        public void setAdressComponents(ArrayList<AdressComponent> adressComponents) {
            this.adressComponents = adressComponents;
        }

        public Geometry getGeometry() {
            return geometry;
        }

        public void setGeometry(Geometry geometry) {
            this.geometry = geometry;
        }

        public String getFormattedAddress() {
            return formattedAddress;
        }

        public void setFormattedAddress(String formattedAddress) {
            this.formattedAddress = formattedAddress;
        }

        /**
         * Long name of the first component tagged locality, or null when none carries that tag.
         */
        public String getName() {
            AdressComponent info = getInfo(GoogleApiMapResponse.ADRESS_TYPE_LOCALITY);
            return info != null ? info.getLongName() : null;
        }

        /**
         * Like the outer getDept, but limited to this result's components.
         */
        public String getDept() {
            AdressComponent info = getInfo(GoogleApiMapResponse.ADRESS_TYPE_ADM_AREA_2);
            return  info != null ? info.getShortName() : null;
        }

        /**
         * Linear scan returning the first component whose types include the given tag, so when
         * several match, list order decides; null if none does.
         */
        private AdressComponent getInfo(String type) {
            for (AdressComponent adress : getAdressComponents()) {
                if (adress.getTypes().contains(type)) {
                    return adress;
                }
            }
            return null;
        }
    }

    public static class Geometry {
        @Key("location")
        private Location location;

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }
    }

    /**
     * One piece of an address, given in long and short form along with its type tags.
     */
    public static class AdressComponent {
        @Key("long_name")
        private String longName;

        @Key("short_name")
        private String shortName;

        @Key("types")
        private ArrayList<String> types;

        public String getLongName() {
            return longName;
        }

        public void setLongName(String longName) {
            this.longName = longName;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public ArrayList<String> getTypes() {
            return types;
        }

        public void setTypes(ArrayList<String> types) {
            this.types = types;
        }
    }

    public static class Location {
        @Key("lat")
        private double lat;

        @Key("lng")
        private double lng;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }
}
