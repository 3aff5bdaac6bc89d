/*
 * Reads and writes the app's records in SimpleDB domains for listening devices, notifications and
 * login settings, all through one lazily created client. Writers copy values from Intent extras
 * into replaceable attributes and put them under an item name: a device ARN, a random UUID or an
 * app id. Readers build select expressions filtered by app id and run them with consistent reads.
 * Coordinates are stored as fixed-width, zero-padded strings so that the select's string
 * comparisons follow numeric order. Listen items written by updateCoords are found by getDeviceIds
 * and removed by turnOffListen, keyed by the same item name.
 */
package us.ixbebex.selmenex.shared.aws;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.amazonaws.services.simpledb.AmazonSimpleDBClient;
import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.DeleteAttributesRequest;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.SelectRequest;
import com.amazonaws.services.simpledb.model.SelectResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeDomain;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeListenField;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeLoginField;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeNotifcationField;
import us.ixbebex.selmenex.shared.custom.CustomSettings;
import us.ixbebex.selmenex.shared.location.GeoLocation;
import us.ixbebex.selmenex.shared.util.CustomAppUtils;
import us.ixbebex.selmenex.shared.util.TimeUtils;

public class SimpleDB {

    /**
     * Shared client, created on the first getInstance call and reused by every query and write
     * below.
     */
    private static AmazonSimpleDB sdb = null;

    /**
     * Builds the client with the credentials from AwsCertificateForCognito and points it at the
     * SimpleDB endpoint on port 443; later calls return the same object.
     */
    public static AmazonSimpleDB getInstance() {

        if (sdb == null) {
            sdb = new AmazonSimpleDBClient(AwsCertificateForCognito.getInstance().getCredentials());
            sdb.setEndpoint("https://sdb.amazonaws.com:443");
        }

        return sdb;
    }

    /**
     * Added to a micro-degree value so that any latitude or longitude becomes positive before
     * padding.
     */
    private static final int COORD_ADJUSTER = 1000000000;
    /**
     * Fixed character width of every stored coordinate string, which keeps string ordering equal
     * to numeric ordering.
     */
    private static final int COORD_OFFSET = 11;

    /**
     * Expects bbox[0] to be the minimum corner and bbox[1] the maximum corner, since they become
     * the low and high bounds of each between clause.
     */
    public static List<Item> getDeviceIds(GeoLocation[] bbox, Context context) {
        StringBuffer sql = new StringBuffer("");
        String minLatitude = convertCoordForSdb(bbox[0].getLatitudeInDegrees());
        String minLongitude = convertCoordForSdb(bbox[0].getLongitudeInDegrees());
        String maxLatitude = convertCoordForSdb(bbox[1].getLatitudeInDegrees());
        String maxLongitude = convertCoordForSdb(bbox[1].getLongitudeInDegrees());


        // Values are compared as strings here, so the bounds must use the same padded encoding
        // that updateCoords stores.
        sql.append("select * ")
                .append(" from `" + MobileJusticeDomain.US_QUADRANT2_MOBILEJUSTICE_LISTEN.toString() + "` ")
                .append(" where ");
        sql.append(MobileJusticeListenField.LATITUDE.toString())
                .append(" between '").append(minLatitude).append("' and '").append(maxLatitude).append("'")
                .append(" and ")
                .append(MobileJusticeListenField.LONGITUDE.toString())
                .append(" between '").append(minLongitude).append("' and '").append(maxLongitude).append("'")
                .append(" and ");
        // Keeps only listen items whose timestamp compares greater than the current GMT timestamp
        // string.
        sql.append("`").append(MobileJusticeListenField.TIME_STAMP.toString()).append("`");
        sql.append(" > '").append(TimeUtils.getGmtCurrentTimeStamp(true)).append("'").append(" and ");
        // Restricts results to items whose name begins with the SNS ARN prefix, which are the item
        // names updateCoords writes under.
        sql.append("itemName() like 'arn:aws:sns%' and ");
        sql.append("`").append(MobileJusticeListenField.APP_ID.toString()).append("` = '")
                .append(CustomAppUtils.getAppIdForDatabase(context, false)).append("' ");

        // Only the first page is read and no next token is followed, so at most 100 devices come
        // back.
        sql.append(" limit 100");



        Timber.d("sql: %s", sql.toString());


        SelectRequest selectRequest = new SelectRequest(sql.toString()).withConsistentRead(true);
        return SimpleDB.getInstance().select(selectRequest).getItems();

    }

    /**
     * Each call stores a new notification item under a fresh random UUID, so repeated calls never
     * overwrite one another.
     */
    public static void addNotification(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        String timestamp = "" + TimeUtils.getLocalCurrentTimeStamp();
        String extra = b.getString("" + MobileJusticeNotifcationField.EXTRA);
        String message = b.getString("" + MobileJusticeNotifcationField.MESSAGE);
        String type = b.getString("" + MobileJusticeNotifcationField.TYPE);



        // Uses the same getAppIdForDatabase argument as getNotifications, so the items written
        // here match that method's filter.
        String appId = CustomAppUtils.getAppIdForDatabase(context, true);


        List<ReplaceableAttribute> replaceableItems = new ArrayList<ReplaceableAttribute>(5);

        replaceableItems.add(new ReplaceableAttribute()
                .withName(MobileJusticeNotifcationField.TYPE.toString()).withValue(type)
                .withReplace(true));

        replaceableItems.add(new ReplaceableAttribute()
                .withName(MobileJusticeNotifcationField.EXTRA.toString()).withValue(extra)
                .withReplace(true));

        replaceableItems.add(new ReplaceableAttribute()
                .withName(MobileJusticeNotifcationField.MESSAGE.toString()).withValue(message)
                .withReplace(true));

        replaceableItems.add(new ReplaceableAttribute()
                .withName(MobileJusticeNotifcationField.TIME_STAMP.toString()).withValue(timestamp)
                .withReplace(true));

        replaceableItems.add(new ReplaceableAttribute()
                .withName(MobileJusticeNotifcationField.APP_ID.toString()).withValue(appId)
                .withReplace(true));



        SimpleDB.getInstance().putAttributes(new PutAttributesRequest(
                MobileJusticeDomain.US_QUADRANT2_MOBILEJUSTICE_NOTIFICATIONS.toString(),
                UUID.randomUUID().toString(), replaceableItems));
    }

    /**
     * Passing no attribute list deletes the whole item named by notificationId from the
     * notifications domain.
     */
    public static void deleteNotification(String notificationId) {
        getInstance().deleteAttributes(new DeleteAttributesRequest(
                MobileJusticeDomain.US_QUADRANT2_MOBILEJUSTICE_NOTIFICATIONS.toString(), notificationId));

    }

    /**
     * Returns every notification item for this app, gathered across all result pages.
     */
    public static List<Item> getNotifications(Context context) {
        StringBuffer sql = new StringBuffer("");
        sql.append("select ").append(" * ").append(" from ")
                .append("`" + MobileJusticeDomain.US_QUADRANT2_MOBILEJUSTICE_NOTIFICATIONS.toString() + "` ").append("where ")
                .append("`" + MobileJusticeNotifcationField.APP_ID.toString() + "` ").append(" = ")
                .append("'" + CustomAppUtils.getAppIdForDatabase(context, true)  + "'");

        Timber.d("notification sql: %s", sql);
        SelectRequest selectRequest = new SelectRequest(sql.toString()).withConsistentRead(true);
        SelectResult result = SimpleDB.getInstance().select(selectRequest);
        List<Item> items = new ArrayList<Item>(result.getItems());
        // a result is one page; its next token asks for the rest
        while (result.getNextToken() != null) {
            // withNextToken sets the token on the same request object, so each loop pass asks for
            // the page after the previous one.
            result = SimpleDB.getInstance().select(selectRequest.withNextToken(result.getNextToken()));
            items.addAll(result.getItems());
        }

        return items;
    }

    /**
     * Deletes the whole listen item for the device, which is the item updateCoords writes under
     * its app ARN.
     */
    public static void turnOffListen(final String deviceArn) {
        getInstance().deleteAttributes(new DeleteAttributesRequest(
                MobileJusticeDomain.US_QUADRANT2_MOBILEJUSTICE_LISTEN.toString(), deviceArn));
    }

    /**
     * Writes or replaces the device's listen item, named by the app ARN extra, with its position,
     * timestamp, GUID, app id and platform.
     */
    public static void updateCoords(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        String timestamp = ""+b.getString(""+MobileJusticeListenField.TIME_STAMP);
        String guid = b.getString(""+MobileJusticeListenField.GUID);
        String app_arn = b.getString(""+MobileJusticeListenField.APP_ARN);
        String appId = ""+ CustomAppUtils.getAppIdForDatabase(context, false);
        String platform = CustomSettings.PLATFORM;

        // A missing timestamp extra turns into the text "null" through string concatenation, so it
        // is stored as an empty string instead.
        if (timestamp.equals("null")) timestamp = "";
        // Bundle.getDouble returns 0.0 for a missing key, which encodes as "01000000000".
        String latitude = convertCoordForSdb(b.getDouble("" + MobileJusticeListenField.LATITUDE));
        String longitude = convertCoordForSdb(b.getDouble("" + MobileJusticeListenField.LONGITUDE));

        List<ReplaceableAttribute> replaceableItems = new ArrayList<ReplaceableAttribute>(6);

            replaceableItems.add(new ReplaceableAttribute()
                    .withName(MobileJusticeListenField.LATITUDE.toString()).withValue(latitude)
                    .withReplace(true));

            replaceableItems.add(new ReplaceableAttribute()
                    .withName(MobileJusticeListenField.LONGITUDE.toString()).withValue(longitude)
                    .withReplace(true));

            replaceableItems.add(new ReplaceableAttribute()
                    .withName(MobileJusticeListenField.TIME_STAMP.toString()).withValue(timestamp)
                    .withReplace(true));

            replaceableItems.add(new ReplaceableAttribute()
                    .withName(MobileJusticeListenField.GUID.toString()).withValue(guid)
                    .withReplace(true));

            replaceableItems.add(new ReplaceableAttribute()
                    .withName(MobileJusticeListenField.APP_ID.toString()).withValue(appId)
                    .withReplace(true));

            replaceableItems.add(new ReplaceableAttribute()
                    .withName(MobileJusticeListenField.PLATFORM.toString()).withValue(platform)
                    .withReplace(true));


        SimpleDB.getInstance().putAttributes(new PutAttributesRequest(
                MobileJusticeDomain.US_QUADRANT2_MOBILEJUSTICE_LISTEN.toString(), app_arn, replaceableItems));
    }

    /**
     * Returns {email, password, emailTo} in that order; any field not found stays an empty string,
     * and if several items match, the last value read wins.
     */
    public static String[] getEmailAndPassword() {
        String email = "";
        String password = "";
        String emailTo = "";

        StringBuffer sql = new StringBuffer("");
        sql.append("select ") .append("`" + MobileJusticeLoginField.EMAIL_ADDRESS.toString() + "` ").append(", ")
                .append(MobileJusticeLoginField.PASSWORD.toString()).append(", ")
                .append("`" + MobileJusticeLoginField.EMAIL_ADDRESS_TO.toString() + "` ")
                .append(" from ")
                .append("`" + MobileJusticeDomain.US_QUADRANT2_MOBILEJUSTICE_LOGIN.toString() + "` ").append("where ")
                .append("`" + MobileJusticeLoginField.APP_ID.toString() + "` ").append(" = ")
                .append("'" + CustomSettings.getAppId() + "'");

        SelectRequest selectRequest = new SelectRequest(sql.toString()).withConsistentRead(true);
        List<Item> items = SimpleDB.getInstance().select(selectRequest).getItems();

        // Attributes are matched by name because SimpleDB returns them as name/value pairs in no
        // fixed order.
        for (Item item : items) {
            List<Attribute> attributes = item.getAttributes();
            for (Attribute attribute : attributes) {
                if (attribute.getName().equals(MobileJusticeLoginField.PASSWORD.toString())) {
                    password = attribute.getValue();
                } else if (attribute.getName().equals(MobileJusticeLoginField.EMAIL_ADDRESS.toString())) {
                    email = attribute.getValue();
                } else if (attribute.getName().equals(MobileJusticeLoginField.EMAIL_ADDRESS_TO.toString())) {
                    emailTo = attribute.getValue();
                }
            }
        }

        return new String[]{email, password, emailTo};
    }

    /**
     * True only when at least one login item for this app id has the kill-switch attribute equal
     * to the string 'true'; a missing attribute or any other value gives false.
     */
    public static boolean isKillSwitchOn() {
        StringBuffer sql = new StringBuffer("");
        sql.append("select ").append("`" + MobileJusticeLoginField.KILL_SWITCH_ON.toString() + "` ")
                .append(" from ")
                .append("`" + MobileJusticeDomain.US_QUADRANT2_MOBILEJUSTICE_LOGIN.toString() + "` ").append("where ")
                .append("`" + MobileJusticeLoginField.APP_ID.toString() + "` ").append(" = ")
                .append("'" + CustomSettings.getAppId() + "'").append(" and ").append("`" + MobileJusticeLoginField.KILL_SWITCH_ON.toString() + "` ").append(" = ")
                .append("'" + "true" + "'");

        SelectRequest selectRequest = new SelectRequest(sql.toString()).withConsistentRead(true);
        List<Item> items = SimpleDB.getInstance().select(selectRequest).getItems();

        return items.size() > 0;
    }

    /**
     * The item name is the app id from the intent, so each app keeps a single login item and
     * repeated calls replace its fields.
     */
    public static void setupEmailAndPassword(Intent intent) {

        String password = intent.getStringExtra("" + MobileJusticeLoginField.PASSWORD);
        String emailAddress = intent.getStringExtra("" + MobileJusticeLoginField.EMAIL_ADDRESS);
        String emailAddressTo = intent.getStringExtra("" + MobileJusticeLoginField.EMAIL_ADDRESS_TO);
        // getEmailAndPassword and isKillSwitchOn look this item up by CustomSettings.getAppId(),
        // so the app id given here must equal that value for them to find it.
        String appId = intent.getStringExtra("" + MobileJusticeLoginField.APP_ID);


        List<ReplaceableAttribute> replaceableItems = new ArrayList<ReplaceableAttribute>(4);

        replaceableItems.add(new ReplaceableAttribute()
                .withName(MobileJusticeLoginField.EMAIL_ADDRESS.toString()).withValue(emailAddress)
                .withReplace(true));

        replaceableItems.add(new ReplaceableAttribute()
                .withName(MobileJusticeLoginField.PASSWORD.toString()).withValue(password)
                .withReplace(true));

        replaceableItems.add(new ReplaceableAttribute()
                .withName(MobileJusticeLoginField.EMAIL_ADDRESS_TO.toString()).withValue(emailAddressTo)
                .withReplace(true));

        replaceableItems.add(new ReplaceableAttribute()
                .withName(MobileJusticeLoginField.APP_ID.toString()).withValue(appId)
                .withReplace(true));

        SimpleDB.getInstance().putAttributes(new PutAttributesRequest(
                MobileJusticeDomain.US_QUADRANT2_MOBILEJUSTICE_LOGIN.toString(), appId, replaceableItems));
    }

    public static void test() {
    }

    /**
     * Builds an intent whose extras each hold their own field name as the value and writes it to
     * the listen domain through testListenTable.
     */
    public static void testListen() {

        Intent intent = new Intent();
        intent.putExtra(""+ MobileJusticeListenField.TIME_STAMP, ""+ MobileJusticeListenField.TIME_STAMP);
        intent.putExtra(""+ MobileJusticeListenField.APP_ID, ""+ MobileJusticeListenField.APP_ID);
        intent.putExtra(""+ MobileJusticeListenField.GUID, ""+ MobileJusticeListenField.GUID);
        intent.putExtra(""+ MobileJusticeListenField.LONGITUDE, ""+ MobileJusticeListenField.LONGITUDE);
        intent.putExtra(""+ MobileJusticeListenField.LATITUDE, ""+ MobileJusticeListenField.LATITUDE);
        testListenTable(intent);
    }

    /**
     * Unlike updateCoords, reads latitude and longitude as strings and stores them unencoded, and
     * names the item by the GUID rather than by an ARN.
     */
    public static void testListenTable(Intent intent) {
        Bundle b = intent.getExtras();
        String timestamp = b.getString(""+MobileJusticeListenField.TIME_STAMP);
        String guid = b.getString(""+MobileJusticeListenField.GUID);
        String appId = b.getString(""+MobileJusticeListenField.APP_ID);
        String latitude = b.getString(""+MobileJusticeListenField.LATITUDE);
        String longitude = b.getString(""+MobileJusticeListenField.LONGITUDE);

        List<ReplaceableAttribute> replaceableItems = new ArrayList<ReplaceableAttribute>(5);


        replaceableItems.add(new ReplaceableAttribute()
                .withName(MobileJusticeListenField.LATITUDE.toString()).withValue(latitude)
                .withReplace(true));

        replaceableItems.add(new ReplaceableAttribute()
                .withName(MobileJusticeListenField.LONGITUDE.toString()).withValue(longitude)
                .withReplace(true));

        replaceableItems.add(new ReplaceableAttribute()
                .withName(MobileJusticeListenField.TIME_STAMP.toString()).withValue(timestamp)
                .withReplace(true));

        replaceableItems.add(new ReplaceableAttribute()
                .withName(MobileJusticeListenField.GUID.toString()).withValue(guid)
                .withReplace(true));

        replaceableItems.add(new ReplaceableAttribute()
                .withName(MobileJusticeListenField.APP_ID.toString()).withValue(appId)
                .withReplace(true));

        SimpleDB.getInstance().putAttributes(new PutAttributesRequest(
                MobileJusticeDomain.US_QUADRANT2_MOBILEJUSTICE_LISTEN.toString(), guid, replaceableItems));

    }

    /**
     * 1E06 is a double, so the float is widened before scaling to micro-degrees.
     */
    public static String convertCoordForSdb(final float coord) {
        return convertCoordForSdb((int) (coord*1E06));
    }

    public static String convertCoordForSdb(final double coord) {
        // Truncates toward zero to whole micro-degrees; a longitude of 180 gives 180000000, which
        // still fits in an int after the adjuster is added.
        return convertCoordForSdb((int) (coord*1000000));
    }

    // Shifts the micro-degree value positive and zero-pads it so string comparison orders coordinates numerically
    public static String convertCoordForSdb(final int coord) {
        // For degrees between -180 and 180 the sum lies between 820000000 and 1180000000, so it
        // has 9 or 10 digits.
        int tmpCoord = coord + COORD_ADJUSTER;
        // A new char array is filled with '\0' characters, and each one is turned into '0', giving
        // one or two leading zeros in that range.
        String zeroes = new String(new char[COORD_OFFSET - ("" + tmpCoord).length()]).replace("\0", "0");
        // Example: 37.5 degrees gives 37500000, then 1037500000, which pads to "01037500000";
        // -122.4 gives -122400000, then 877600000, which pads to "00877600000".
        return zeroes + tmpCoord;
    }

    /**
     * Reverses the encoding: "01037500000" parses to 1037500000, subtracting the adjuster gives
     * 37500000, and dividing by one million gives 37.5.
     */
    public static double convertSdbCoord(final String coord) {
        return (double) (Integer.parseInt(coord) - COORD_ADJUSTER)/1000000;
    }

}
