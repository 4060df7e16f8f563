/*
 * Unit tests that drive SDK helpers directly and pin their exact output. They cover JSON building
 * and merging, reflective field access, last-loaded network tracking, revenue and network-info
 * reports, loaded-ad details, experiment variables with fallback parsing, and the advertising-id
 * proxy. The tests share no fields, so each one builds its own objects. Robolectric supplies
 * Android's JSONObject and an application context.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.meldelix.sdk.mobileads.eos.EOSAssignment;
import com.meldelix.sdk.mobileads.googleplayservices.GooglePlayServicesProxy;
import com.meldelix.sdk.mobileads.json.JSONObjectBuilder;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.reflection.ReflectionField;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's public utilities.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    @Test
    public void jsonObjectBuilderPutsLogsWhatJsonRefusesAndMerges() throws Exception {
        JSONObjectBuilder builder = new JSONObjectBuilder();
        builder.put("level", 3);
        // JSONObject refuses NaN, so the builder has to drop the key instead of throwing, and the
        // expected output has no scale.
        builder.put("scale", Float.NaN);
        builder.put("name", "Aria");
        // A null value removes the earlier name, so no name key is left.
        builder.put("name", (String) null);
        builder.put("pet", new JSONObject("{'kind':'cat'}"));
        // copyFrom overwrites level 3 with 4 where it already stands, so level stays the first
        // key.
        builder.copyFrom(new JSONObject("{'level':4}"));
        JSONObject target = new JSONObject("{'level':0,'zone':'north'}");
        // The target's level 0 becomes 4 in its old place, zone is kept, and pet is added last,
        // which matches JSONObject's insertion order.
        builder.copyTo(target);
        assertEquals("{\"level\":4,\"pet\":{\"kind\":\"cat\"}}", builder.toString());
        assertEquals("{\"level\":4,\"zone\":\"north\",\"pet\":{\"kind\":\"cat\"}}", target.toString());
    }

    @Test
    public void reflectionFieldReadsAndSetsPrivateFields() throws Exception {
        AdRevenueDetails details = new AdRevenueDetails(0.5);
        assertEquals(0.5, ReflectionField.safeGetFieldValue(Double.class, details, "mRevenue"), 0);
        // A type that does not match the field, or a field that does not exist, gives null instead
        // of an exception.
        assertNull(ReflectionField.safeGetFieldValue(String.class, details, "mRevenue"));
        assertNull(ReflectionField.safeGetFieldValue(Double.class, details, "mMissing"));
        assertEquals("AdRevenueDetails", ReflectionField.safeGetStaticFieldValue(String.class, AdRevenueDetails.class, "LOG_TAG"));
        // The field holds USD, so the default "none" is not used.
        assertEquals("USD", new ReflectionField(AdRevenueDetails.class, "mCurrencyType").getObjectOfType(String.class, details, "none"));
        new ReflectionField(AdRevenueDetails.class, "mCurrencyType").setObject(details, "EUR");
        assertEquals("EUR", details.getCurrencyType());
        // A null class has no fields to find.
        assertFalse(new ReflectionField(null, "mRevenue").hasField());
    }

    @Test
    public void loadedNetworksKeepTheLastNetworkOfEachAdUnit() {
        LoadedNetworks networks = new LoadedNetworks();
        assertNull(networks.getLastLoadedNetworkName());
        // Trace: A for u1, B for u2, then C for u1. The latest set across all units wins (C).
        // Clearing u1 falls back to u2's B. A null name for u2 then leaves nothing.
        networks.setLastLoadedNetworkName("A", "u1");
        networks.setLastLoadedNetworkName("B", "u2");
        networks.setLastLoadedNetworkName("C", "u1");
        assertEquals("C", networks.getLastLoadedNetworkName());
        networks.clearLastLoadedNetworkName("u1");
        assertEquals("B", networks.getLastLoadedNetworkName());
        networks.setLastLoadedNetworkName(null, "u2");
        assertNull(networks.getLastLoadedNetworkName());
    }

    @Test
    public void adRevenueDetailsWriteRevenueInUsdOrNothing() {
        // Revenue is written together with USD as its currency; null or NaN revenue gives an empty
        // object.
        assertEquals("{\"revenue\":0.25,\"currencyType\":\"USD\"}", new AdRevenueDetails(0.25).toString());
        assertEquals("{}", new AdRevenueDetails(null).toString());
        assertEquals("{}", new AdRevenueDetails(Double.NaN).toString());
    }

    @Test
    public void adsNetworkInfoKeepsEarlierValuesForNullArguments() {
        AdsNetworkInfo info = new AdsNetworkInfo();
        assertTrue(info.getNetworks().isEmpty());
        Map<String, String> networks = Collections.singletonMap("AppLovin", "0.12");
        info.initialize(networks, 1500L, MediatorType.APPLOVIN);
        // Null arguments leave the earlier values in place. The duration comes back as the string
        // "1500" and the mediator as its enum name.
        info.initialize(null, null, null);
        assertEquals("APPLOVIN", info.getMediator());
        assertEquals("1500", info.getInitializationDuration());
        assertEquals(networks, info.getNetworks());
    }

    @Test
    public void loadedAdDetailsDescribeALineItemAndItsAdapter() throws Exception {
        LineItem lineItem = LineItem.getAdForCreativeAdapter(new JSONObject("{'slotName':'shop_banner','slotType':'banner',"
                + "'creativeType':'image','lineItemId':7,'creativeId':8,'providerId':'house','adContents':[{'contentClass':'IMAGE','vic':'unit-1'}]}"), null);
        // With an adapter, slotType "banner" is reported as "Banner". The provider id is also the
        // network. The content's vic fills both adGroupId and adUnitId, and revenue is 0 with USD.
        CreativeAdapter adapter = new ImageCreativeAdapter(lineItem, ImageCreativeAdapter.PlacementType.Inline, null, null);
        assertEquals(new JSONObject("{'slotName':'shop_banner','slotType':'Banner','creativeType':'image','creativeId':8,'lineItemId':7,"
                + "'providerId':'house','network':'house','adGroupId':'unit-1','adUnitId':'unit-1','revenue':0,'currencyType':'USD'}").toString(),
                new LoadedAdDetails(lineItem, adapter).toString());
        // Without an adapter only the ids and a zero revenue remain, with no currencyType.
        assertEquals("{\"creativeId\":0,\"lineItemId\":0,\"revenue\":0}", new LoadedAdDetails(lineItem, null).toString());
        // Each getter's @JsonProperty value must equal its name after "get". A getter without the
        // annotation fails here with a NullPointerException.
        for (Method getter : LoadedAdDetails.class.getDeclaredMethods()) {
            if (getter.getName().startsWith("get")) {
                assertEquals(getter.getName().substring(3), getter.getAnnotation(JsonProperty.class).value());
            }
        }
    }

    @Test
    public void eosAssignmentVariablesAndJsonWithTheDefaultAsFallback() {
        Map<String, String> variables = new HashMap<>();
        variables.put("enabled", "TRUE");
        variables.put("context", "{'sdkKey':'key-1'}");
        variables.put("broken", "{'sdkKey':");
        EOSAssignment assignment = new EOSAssignment("zade_mediator", "B", variables);
        // An enabled value of "TRUE" turns the assignment on; an assignment without variables
        // stays off.
        assertTrue(assignment.eosAssignmentEnabled());
        assertFalse(new EOSAssignment("zade_banner", "A", null).eosAssignmentEnabled());
        assertEquals("fallback", assignment.getVariable("missing", "fallback"));

        List<String> reports = new ArrayList<>();
        // A dynamic proxy records each report call as its method name plus its arguments and
        // returns null.
        AdReportService reportService = (AdReportService) Proxy.newProxyInstance(AdReportService.class.getClassLoader(),
                new Class<?>[] {AdReportService.class}, (proxy, method, arguments) -> {
                    reports.add(method.getName() + Arrays.asList(arguments));
                    return null;
                });
        AdValidation validation = new AdValidation();
        // A readable variable is parsed as it is. An unreadable one falls back to the default
        // JSON, files one report naming the experiment and variant, and keeps the validation
        // valid.
        assertEquals("key-1", EOSAssignment.getJsonFromKey(assignment, "context", "{}", reportService, validation).optString("sdkKey"));
        assertEquals("key-0", EOSAssignment.getJsonFromKey(assignment, "broken", "{'sdkKey':'key-0'}", reportService, validation).optString("sdkKey"));
        assertTrue(validation.isValid());
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).startsWith("reportFailedLoadEOSExperiment[zade_mediator, B, "));

        // When the default is unreadable too, or the key is missing, the result is null and the
        // validation turns invalid. These two null results bring the reports to three in all.
        assertNull(EOSAssignment.getJsonFromKey(assignment, "broken", "{bad", reportService, validation));
        assertFalse(validation.isValid());
        AdValidation ownDefault = new AdValidation();
        assertNull(EOSAssignment.getJsonFromKey(assignment, "missing", "{bad", reportService, ownDefault));
        assertFalse(ownDefault.isValid());
        assertEquals(3, reports.size());
    }

    @Test
    public void googlePlayServicesProxyReportsTheMissingAdvertisingIdClientOnEachCall() {
        // The loop runs twice, so each call must throw ClassNotFoundException again instead of
        // failing only once, and the ad id stays null.
        for (int call = 0; call < 2; call++) {
            try {
                GooglePlayServicesProxy.getInstance().loadAdvertisingInfo(RuntimeEnvironment.getApplication());
                fail("The advertising-id client is not bundled");
            } catch (ClassNotFoundException expected) {
                assertNull(GooglePlayServicesProxy.getInstance().getAdId());
            }
        }
    }
}
