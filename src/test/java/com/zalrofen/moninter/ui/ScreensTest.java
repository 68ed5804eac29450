package com.zalrofen.moninter.ui;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Every screen the manifest declares opens, its layout holding the views its code looks up. */
public class ScreensTest extends AppTest {

    /**
     * Screens that read what their caller hands on (a list, a leaflet, an offer, a store, an ad, a
     * store error on the account); their jobs' tests open them from their callers.
     */
    private static final List<String> OPENED_BY_THEIR_CALLERS = Arrays.asList("ad.AdActivity",
            "benefit.LoadedPersonalBenefitDetailActivity", "catalog.CatalogArticleActivity", "catalog.CatalogDetailsActivity",
            "connection.store.ConnectionStoreHomeActivity", "connection.store.ConnectionStoreSearchActivity",
            "contributor.ContributorManageListActivity", "shoppinglist.PrepareListActivity",
            "shoppinglist.addArticle.AddArticleFromCatalogActivity", "shoppinglist.addArticle.AddArticleFromChecklistActivity",
            "shoppinglist.addArticle.AddArticleFromOldListActivity", "shoppinglist.addArticle.OldListsActivity",
            "store.map.StoreMapActivity", "video.VideoActivity");

    @Test
    public void everyDeclaredScreenOpensForALoggedInUser() throws Exception {
        AppDriver.logIn("jean.dupont@example.fr", "motdepasse1");
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        StringBuilder failures = new StringBuilder();
        for (ActivityInfo info : packageManager.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            if (OPENED_BY_THEIR_CALLERS.contains(info.name.replace("com.zalrofen.moninter.ui.", ""))) {
                continue;
            }
            try {
                AppDriver.start(new Intent().setComponent(new ComponentName(info.packageName, info.name)));
                AppDriver.settle(100);
            } catch (RuntimeException | Error e) {
                failures.append(info.name).append(": ").append(e).append('\n');
            }
        }
        assertEquals("", failures.toString());
    }
}
