/*
 * Asks a module for a Wi-Fi scan over TCP and turns the reply into a filtered list of Wifi
 * objects. getWifiList sends "scan", makeStrengthThreeDigits pads the strengths, and
 * parseWifiDetails slices the fixed-width blocks, using getWifiNames for the names and
 * macIdHexToIntConversion for each MAC. After parsing, entries with duplicate names are demoted,
 * the list is sorted by strength and weak entries are dropped. The address and serial number are
 * fixed at construction, and the serial number only affects the final filter.
 */
package com.syroza.internetofthings.utility;

import android.util.Log;

import com.syroza.internetofthings.tcp.TCPHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class ModuleWifiScanUtil {

    private final String ipAddress;
    private final String serialNumber;

    public ModuleWifiScanUtil(String serialNumber, String ipAddress) {
        this.ipAddress = ipAddress;
        this.serialNumber = serialNumber;
        Log.d("ipAdd==", "ipAdd == " + ipAddress);
    }

    // Falls back to "NA" when the defaults mask marks the IP address as omitted.
    public ModuleWifiScanUtil(String serialNumber, String ipAddress, int defaultsMask, DefaultConstructorMarker marker) {
        this(serialNumber, (defaultsMask & 2) != 0 ? "NA" : ipAddress);
    }

    public ModuleWifiScanUtil(String serialNumber) {
        this(serialNumber, null, 2, null);
    }

    public final String getIpAddress() {
        return this.ipAddress;
    }

    public final String getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * Each call opens a new TCPHelper on port 50505. The first lambda given to subscribe pads and parses
     * the reply and hands the list to accept. The second passes any Throwable to error.
     */
    public final Disposable getWifiList(final Function1<? super ArrayList<Wifi>, Unit> accept, final Function1<? super Throwable, Unit> error) {
        return new TCPHelper(this.ipAddress, Integer.parseInt(HostSettings.get("module.port", "50505")), Constants.SOCKET_TIMEOUT).makeTCPRequest("scan").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            Log.d("WifiParsing", "scan result = " + res);
            String makeStrengthThreeDigits = makeStrengthThreeDigits(res);
            Log.d("WifiParsing", "after making strength of 3 digits = " + makeStrengthThreeDigits);
            accept.invoke(parseWifiDetails(makeStrengthThreeDigits));
        }, e -> error.invoke(e)
        );
    }

    /**
     * The pattern has two alternatives. One is a dash, one digit and a dash (groups 1 to 3). The
     * other is a dash, three digits and a letter (groups 4 to 6). MatchPadder.INSTANCE builds the
     * text for each match from those groups.
     */
    public final String makeStrengthThreeDigits(String res) {
        return new Regex("(-)([0-9])(-)|(-)([0-9]{3})([A-Za-z])").replace(res, MatchPadder.INSTANCE);
    }

    // Layout: two-digit count, then 17-char MACs, 2-char security codes, 3-digit strengths and length-prefixed names.
    public final ArrayList<Wifi> parseWifiDetails(String response) {
        Log.d("WifiList", "Response : " + response);
        Log.d("WifiParsing", "in parseWifiDetails string = " + response);
        // For a count of 2, the MACs span characters 2 to 36, the security codes 36 to 40 and the
        // strengths 40 to 46, and the names start at 46. A short reply or a non-numeric count
        // throws here, outside the try block.
        int wifiCount = Integer.parseInt(response.substring(0, 2));
        int macLength = 0;
        macLength = 17 * wifiCount;
        int ucMacPos =macLength + 2;
        int securityKeyLength =  wifiCount * 2;
        int strengthLength =  wifiCount * 3;
        macLength = macLength + securityKeyLength + strengthLength + 2;
        String macId = response.substring(2, ucMacPos);
        String securityKey = response.substring(ucMacPos, ucMacPos + securityKeyLength);
        String strength = response.substring(ucMacPos + securityKeyLength, macLength);
        String wifiNamesString = response.substring(macLength);
        ArrayList<Wifi> wifiList = new ArrayList<>();
        ArrayList<String> wifiNames = getWifiNames(wifiNamesString, wifiCount);
        Log.d("WifiParsing", "wifiNames list = " + wifiNames);
        // A failed slice or number parse ends the loop early. The entries already built are kept,
        // and filtering still runs on them.
        try {
            for (int i = 0; i < wifiNames.size(); i++) {
                String secureId = securityKey.substring(2 * i, securityKeyLength = 2 * i + 2);
                String sStrength = strength.substring(3 * i, securityKeyLength = 3 * i + 3);
                macLength = 17 * i;
                ucMacPos = macLength + 17;
                String mac = macId.substring(macLength, ucMacPos);
                String convertedMac = macIdHexToIntConversion(mac);
                Wifi wifiObj = new Wifi(wifiNames.get(i), Integer.parseInt(sStrength), secureId, convertedMac);
                wifiList.add(wifiObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WifiParsing", "exception occured..1");
        }
        Log.d("WifiParsing", "wifiList.size in ModuleWifiScanUtil= " + wifiList.size());
        // Of networks sharing a name, the weaker ones are marked with -95.
        int i = 0;
        for (Wifi item : wifiList) {
            int j = 0;
            i++;
            for (Wifi other : wifiList) {
                j++;
                if (i != j) {
                    if (Intrinsics.areEqual(item.getName(), other.getName())) {
                        if (other.getStrength() < item.getStrength()) {
                            other.setStrength(-95);
                        } else {
                            item.setStrength(-95);
                        }
                    }
                }
            }
        }
        // CollectionsKt.sortedWith receives the list and a comparator that passes the strengths as (second, first),
        // reversing the usual argument order.
        Iterator<?> wifiListSorted = ((Iterable<?>) CollectionsKt.sortedWith((List) wifiList, new Comparator<Wifi>() {
            @Override
            public int compare(Wifi first, Wifi second) {
                return ComparisonsKt.compareValues(second.getStrength(), first.getStrength());
            }
        })).iterator();
        Collection filteredWifiList = new ArrayList<>();
        while (wifiListSorted.hasNext()) {
            Object element = wifiListSorted.next();
            Wifi it = (Wifi) element;
            boolean addbool = false;
            // An entry is kept only when validateModuleWifi is not true for its name and its
            // strength is above -93, or above -90 when StringsKt.startsWith holds for the serial number and
            // "slm". Entries demoted to -95 therefore never pass.
            if ((ValidationUtil.Companion.validateModuleWifi(it.getName()) != true) && ((it.getStrength() > -93) || ((StringsKt.startsWith(serialNumber, "slm", false) == true) && (it.getStrength() > -90)))) {
                addbool = true;
            }
            if (addbool) {
                filteredWifiList.add(element);
            }
        }
        return (ArrayList<Wifi>) filteredWifiList;
    }

    /**
     * Each name is a two-digit length followed by that many characters, so "04Home03Lab" with
     * count 2 gives [Home, Lab]. On failure it returns the names read so far, which may be fewer
     * than count.
     */
    private final ArrayList<String> getWifiNames(String data, int count) {
        ArrayList wifiNameList = new ArrayList<String>();
        try {
            int i = 0;
            String rest = data;
            for (; i < count; i++) {
                int len = Integer.parseInt(rest.substring(0, 2));
                String wifiName = rest.substring(2, len + 2);
                wifiNameList.add(wifiName);
                int entryLength = (len + 2);
                rest = rest.substring(entryLength);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WifiParsing", "exception occured in getWifiNames");
        }
        return wifiNameList;
    }

    /**
     * Each piece that StringsKt.split yields for the ":" separator is read as a BigInteger in the radix
     * from CharsKt.checkRadix(16). It is then appended as a zero-padded three-digit decimal, so with radix 16
     * "0A" gives "010" and "FF" gives "255".
     */
    private final String macIdHexToIntConversion(String mac) {
        String result = "";
        List<String> octets = StringsKt.split(mac, new String[]{":"}, false, 0);
        for (String octet : octets) {
            String hexToInt = String.format("%03d", new BigInteger(octet, CharsKt.checkRadix(16)));
            result += hexToInt;
        }
        return result;
    }

    /**
     * Sends the same "scan" request to a fixed address instead of ipAddress. The reply or the
     * stack trace is only logged, and nothing is parsed or returned.
     */
    public final void tcpConnectionForPing() {
        new TCPHelper(HostSettings.get("hotspot", "192.168.4.1"), Integer.parseInt(HostSettings.get("module.port", "50505")), Constants.SOCKET_TIMEOUT).makeTCPRequest("scan").observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(response -> Log.d("WifiParsing", "response = " + response.toString()),
                        e -> e.printStackTrace()
                );
    }

}
