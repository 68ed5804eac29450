package com.zalrofen.moninter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The store screens hand a Store on in intents: what they read must come through the parcel. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void scheduleServicesAndPositionComeThroughTheParcel() {
        Store store = new Store();
        store.setId("1001");
        store.setEns("ITM_SUPER");
        store.setName("Rennes Gare");
        store.setLun("08:30-12:30;14:30-19:30");
        store.setMar("09:00-20:00");
        store.setLat(48.1f);
        store.setLon(-1.67f);
        store.setDistance(12460);
        store.initSchedule();
        Service drive = new Service();
        drive.setLibelle("Drive");
        drive.setOrdre(2);
        Service fuel = new Service();
        fuel.setLibelle("Station");
        fuel.setOrdre(1);
        store.setServices(new ArrayList<>(Arrays.asList(drive, fuel)));
        store.initService();

        Parcel parcel = Parcel.obtain();
        store.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Store read = Store.CREATOR.createFromParcel(parcel);

        assertEquals(Arrays.asList("08:30", "12:30", "14:30", "19:30"), read.getDailySchedule("lun"));
        assertEquals(Arrays.asList("09:00", "20:00"), read.getDailySchedule("mar"));
        assertNull(read.getDailySchedule("dim"));
        assertEquals("Super", read.getEnseigneType());
        assertEquals("12.5", read.getDistanceInKm());
        assertEquals(-1.67f, read.getLon(), 0f);
        assertEquals("Station", read.getServices().get(0).getLibelle());
        assertEquals("Drive", read.getServices().get(1).getLibelle());
    }
}
