package com.garmeria.entekhab;

import com.garmeria.entekhab.API.ApiDefaults;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.CategoryModel;
import com.garmeria.entekhab.model.ServiceModel;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import portal.NewsPortal;

/**
 * Runs the app under Robolectric against the portal stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected static NewsPortal portal;

    @BeforeClass
    public static void startPortal() throws Exception {
        portal = NewsPortal.start(0);
        System.setProperty("portal.url", portal.baseUrl());
    }

    @AfterClass
    public static void stopPortal() {
        portal.stop();
    }

    @Before
    public void resetAppState() {
        Language.code = "fa";
        ApiDefaults.initialState = 1;
    }

    /** Stores the given JSON lists as SplashActivity stores the portal's answers. */
    protected static void storeServicesAndCategories(String servicesJson, String categoriesJson) {
        store(new Gson().fromJson(servicesJson, ServiceModel[].class));
        store(new Gson().fromJson(categoriesJson, CategoryModel[].class));
    }

    private static void store(BaseModel[] models) {
        int orderNo = 0;
        for (BaseModel model : models) {
            if (model instanceof ServiceModel) ((ServiceModel) model).setOrderNo(orderNo);
            if (model instanceof CategoryModel) ((CategoryModel) model).setOrderNo(orderNo);
            model.save();
            orderNo++;
        }
    }
}
