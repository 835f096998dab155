/*
 * Seeds an account with a ride under way, launches signed in, records the access token and journey
 * id, and picks recent addresses. It then simulates a restart by clearing in-memory fields by
 * reflection, so the caches must read back from storage. After the first restart everything
 * recorded must match; after resetting the session and restarting again, no session and no recent
 * addresses may remain.
 */
package com.zalretro.passenger.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.zalretro.common.model.Geocode;
import com.zalretro.common.model.Geopoint;
import com.zalretro.common.model.RideState;
import com.zalretro.passenger.SplytApplication;
import com.zalretro.passenger.address.SavedAddress;
import com.zalretro.passenger.dao.ApplicationConfigDao;
import com.zalretro.passenger.dao.ApplicationStateDao;
import com.zalretro.passenger.dao.JourneyStateDao;
import com.zalretro.passenger.dao.RecentAddressDao;
import com.zalretro.passenger.model2.Passenger;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import splyt.host.AppHost;
import splyt.host.AppTest;

/**
 * What the app keeps on the phone (its Couchbase database): the session, the config, the ride under way and the recent
 * addresses outlive a restart of the app; signing out forgets the session and the addresses.
 */
public class AppDataTest extends AppTest {

    @Test
    public void appDataOutlivesARestartUntilSignOut() throws Exception {
        server.addAccounts("ana@example.com:secret1");
        server.book("ana@example.com", "passenger.driver-lookup.create", "Hôtel de Ville", "Gare du Nord");
        server.advance(5);
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        AppHost.runUntilShown(BookingActivity.class);
        AppHost.runUntil(() -> JourneyCache.INSTANCE.get() != null);
        String token = ApplicationStateCache.INSTANCE.getServerSession().getAccessToken();
        String journeyId = JourneyCache.INSTANCE.get().getId();
        // Gare du Nord is chosen twice; the second choice finds the existing recent entry by its
        // geocode and bumps it, so it stays one entry.
        choose("Gare du Nord", 48.88094, 2.35530);
        choose("Place de la Bastille", 48.85322, 2.36913);
        // The 2 ms pause keeps the second Gare du Nord choice later than the Bastille one, so the
        // latest-first order puts it ahead.
        Thread.sleep(2);
        choose("Gare du Nord", 48.88094, 2.35530);
        // This entry has no place, and the list expected after the restart has only the two names,
        // so it must not come back.
        RecentAddressCache.INSTANCE.update(List.of(new SavedAddress("no place")));

        restart();
        Passenger passenger = ApplicationStateCache.INSTANCE.getPassenger();
        assertEquals(token, ApplicationStateCache.INSTANCE.getServerSession().getAccessToken());
        assertEquals("ana@example.com", passenger.getEmail());
        assertNotNull(ApplicationConfigCache.INSTANCE.get().getCurrencyWithCode("EUR"));
        assertEquals(journeyId, JourneyCache.INSTANCE.get().getId());
        assertEquals(RideState.WAITING_FOR_DRIVER, passenger.getJourneyState());
        assertEquals(List.of("Gare du Nord", "Place de la Bastille"), recentAddresses());

        SplytApplication.getInstance().resetSession();
        restart();
        assertFalse(ApplicationStateCache.INSTANCE.get().hasSession());
        assertEquals(List.of(), recentAddresses());
    }

    /** A place chosen in the address search: the recent address of that place, or a new one, used now. */
    private static void choose(String address, double latitude, double longitude) {
        Geocode place = new Geocode(address);
        place.setLocation(new Geopoint(latitude, longitude));
        SavedAddress recent = RecentAddressCache.INSTANCE.getWithGeocode(place);
        RecentAddressCache.INSTANCE.bumpRecentAddress(recent != null ? recent : new SavedAddress(SavedAddress.SavedAddressType.LOCATION, place));
    }

    /** The recent addresses as the address search lists them: latest used first. */
    private static List<String> recentAddresses() {
        // Sorting works on a new list, so the order comes from the usage time comparator and not
        // from how the cache holds its entries.
        List<SavedAddress> recent = new ArrayList<>(RecentAddressCache.INSTANCE.get());
        recent.sort(SavedAddress.Companion.getUsageTimeComparator());
        List<String> addresses = new ArrayList<>();
        recent.forEach(address -> addresses.add(address.getAddressImpl()));
        return addresses;
    }

    /** The app's process ends and starts again: what it held in memory is gone, its database is opened anew. */
    private static void restart() throws Exception {
        // Two DAOs are reached through a companion getInstance and two through static fields read
        // with get(null); the last one resets a boolean flag to false rather than nulling held
        // state.
        field(SplytApplication.class, "analytics").set(SplytApplication.getInstance(), null);
        field(ApplicationStateDao.class, "applicationState").set(ApplicationStateDao.Companion.getInstance(), null);
        field(ApplicationConfigDao.class, "applicationConfig").set(ApplicationConfigDao.Companion.getInstance(), null);
        field(JourneyStateDao.class, "journeyState").set(field(JourneyStateDao.class, "instance").get(null), null);
        field(RecentAddressDao.class, "isHavePerformedMaintenance").set(field(RecentAddressDao.class, "mInstance").get(null), false);
    }

    /**
     * getDeclaredField sees only fields declared by that exact class, not inherited ones; a
     * missing name throws NoSuchFieldException and fails the test, and setAccessible lets private
     * fields be read and set.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
