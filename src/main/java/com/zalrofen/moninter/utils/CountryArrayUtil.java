/*
 * Builds an ordered map from country display names, read from the app's Android string resources
 * in the current locale, to fixed three-letter codes, and finds where a given code sits in that
 * map's order. createArrayCountryList creates a new map on each call, putting the code FRA first
 * and then the remaining codes in a fixed sequence. getValuePosition takes such a map and a code
 * and returns the code's zero-based position in the map's iteration order, or -1 when it is
 * absent. The position therefore matches the index of the same entry in any list built by
 * iterating the same map's keys or values, such as a list of names shown to the user. The two
 * methods share no state: the only link between them is the map the caller passes from one to the
 * other.
 */
package com.zalrofen.moninter.utils;

import android.content.Context;

import com.zalrofen.moninter.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Holds only static methods and no fields, so it keeps nothing between calls. Every map comes from
 * a fresh call to createArrayCountryList, and getValuePosition works only on the map it is given.
 * Changing the order of the put calls below changes every position that getValuePosition reports,
 * so anything that stores or compares those positions must be built from the same order.
 */
public class CountryArrayUtil {

    /**
     * Returns a map whose keys are localized display names and whose values are three-letter
     * codes, in the order of the put calls. Keys are looked up through the given Context, so the
     * same code can have a different key in another locale, while the order of entries depends
     * only on the order of the calls. If two resources resolve to the same text, the second put
     * replaces the first entry's code but leaves that key at its first position, so the earlier
     * code disappears and the map has one entry fewer than the number of calls.
     */
    public static LinkedHashMap<String, String> createArrayCountryList(Context context){
        // A LinkedHashMap iterates in insertion order, and getValuePosition depends on that order.
        // With a plain HashMap, iteration would follow hash buckets, and the position returned for
        // a code could change between keys in different languages.
        LinkedHashMap<String, String> countryList = new LinkedHashMap<>();

        // Inserted before all other entries, so this entry is at position 0, and
        // getValuePosition(map, "FRA") returns 0 in every locale. It is set apart from the rest
        // and does not also appear in the sequence below.
        countryList.put(context.getResources().getString(R.string.common_country_FRA), "FRA");

        // The remaining entries follow in the order of these calls and are not sorted by code. The
        // order appears to follow alphabetical order of names in some language: ZAF comes right
        // after AFG, and DEU sits among the A entries. For example, AFG is at position 1, ZAF at 2
        // and ALA at 3. A list sorted by display name would therefore not line up with the
        // positions that getValuePosition returns.
        countryList.put(context.getResources().getString(R.string.common_country_AFG), "AFG");
        countryList.put(context.getResources().getString(R.string.common_country_ZAF), "ZAF");
        countryList.put(context.getResources().getString(R.string.common_country_ALA), "ALA");
        countryList.put(context.getResources().getString(R.string.common_country_ALB), "ALB");
        countryList.put(context.getResources().getString(R.string.common_country_DZA), "DZA");
        countryList.put(context.getResources().getString(R.string.common_country_DEU), "DEU");
        countryList.put(context.getResources().getString(R.string.common_country_AND), "AND");
        countryList.put(context.getResources().getString(R.string.common_country_AGO), "AGO");
        countryList.put(context.getResources().getString(R.string.common_country_AIA), "AIA");
        countryList.put(context.getResources().getString(R.string.common_country_ATA), "ATA");
        countryList.put(context.getResources().getString(R.string.common_country_ATG), "ATG");
        countryList.put(context.getResources().getString(R.string.common_country_SAU), "SAU");
        countryList.put(context.getResources().getString(R.string.common_country_ARG), "ARG");
        countryList.put(context.getResources().getString(R.string.common_country_ARM), "ARM");
        countryList.put(context.getResources().getString(R.string.common_country_ABW), "ABW");
        countryList.put(context.getResources().getString(R.string.common_country_AUS), "AUS");
        countryList.put(context.getResources().getString(R.string.common_country_AUT), "AUT");
        countryList.put(context.getResources().getString(R.string.common_country_AZE), "AZE");
        countryList.put(context.getResources().getString(R.string.common_country_BHS), "BHS");
        countryList.put(context.getResources().getString(R.string.common_country_BHR), "BHR");
        countryList.put(context.getResources().getString(R.string.common_country_BGD), "BGD");
        countryList.put(context.getResources().getString(R.string.common_country_BRB), "BRB");
        countryList.put(context.getResources().getString(R.string.common_country_BLR), "BLR");
        countryList.put(context.getResources().getString(R.string.common_country_BEL), "BEL");
        countryList.put(context.getResources().getString(R.string.common_country_BLZ), "BLZ");
        countryList.put(context.getResources().getString(R.string.common_country_BEN), "BEN");
        countryList.put(context.getResources().getString(R.string.common_country_BMU), "BMU");
        countryList.put(context.getResources().getString(R.string.common_country_BTN), "BTN");
        countryList.put(context.getResources().getString(R.string.common_country_BOL), "BOL");
        countryList.put(context.getResources().getString(R.string.common_country_BES), "BES");
        countryList.put(context.getResources().getString(R.string.common_country_BIH), "BIH");
        countryList.put(context.getResources().getString(R.string.common_country_BWA), "BWA");
        countryList.put(context.getResources().getString(R.string.common_country_BVT), "BVT");
        countryList.put(context.getResources().getString(R.string.common_country_BRA), "BRA");
        countryList.put(context.getResources().getString(R.string.common_country_BRN), "BRN");
        countryList.put(context.getResources().getString(R.string.common_country_BGR), "BGR");
        countryList.put(context.getResources().getString(R.string.common_country_BFA), "BFA");
        countryList.put(context.getResources().getString(R.string.common_country_BDI), "BDI");
        countryList.put(context.getResources().getString(R.string.common_country_CYM), "CYM");
        countryList.put(context.getResources().getString(R.string.common_country_KHM), "KHM");
        countryList.put(context.getResources().getString(R.string.common_country_CMR), "CMR");
        countryList.put(context.getResources().getString(R.string.common_country_CAN), "CAN");
        countryList.put(context.getResources().getString(R.string.common_country_CPV), "CPV");
        countryList.put(context.getResources().getString(R.string.common_country_CAF), "CAF");
        countryList.put(context.getResources().getString(R.string.common_country_CHL), "CHL");
        countryList.put(context.getResources().getString(R.string.common_country_CHN), "CHN");
        countryList.put(context.getResources().getString(R.string.common_country_CXR), "CXR");
        countryList.put(context.getResources().getString(R.string.common_country_CYP), "CYP");
        countryList.put(context.getResources().getString(R.string.common_country_CCK), "CCK");
        countryList.put(context.getResources().getString(R.string.common_country_COL), "COL");
        countryList.put(context.getResources().getString(R.string.common_country_COM), "COM");
        countryList.put(context.getResources().getString(R.string.common_country_COG), "COG");
        countryList.put(context.getResources().getString(R.string.common_country_COD), "COD");
        countryList.put(context.getResources().getString(R.string.common_country_COK), "COK");
        // KOR and PRK have separate resources. As long as their texts differ, they remain two
        // entries whose positions sit next to each other, here 55 and 56 counting FRA at 0.
        countryList.put(context.getResources().getString(R.string.common_country_KOR), "KOR");
        countryList.put(context.getResources().getString(R.string.common_country_PRK), "PRK");
        countryList.put(context.getResources().getString(R.string.common_country_CRI), "CRI");
        countryList.put(context.getResources().getString(R.string.common_country_CIV), "CIV");
        countryList.put(context.getResources().getString(R.string.common_country_HRV), "HRV");
        countryList.put(context.getResources().getString(R.string.common_country_CUB), "CUB");
        countryList.put(context.getResources().getString(R.string.common_country_CUW), "CUW");
        countryList.put(context.getResources().getString(R.string.common_country_DNK), "DNK");
        countryList.put(context.getResources().getString(R.string.common_country_DJI), "DJI");
        countryList.put(context.getResources().getString(R.string.common_country_DOM), "DOM");
        countryList.put(context.getResources().getString(R.string.common_country_DMA), "DMA");
        countryList.put(context.getResources().getString(R.string.common_country_EGY), "EGY");
        countryList.put(context.getResources().getString(R.string.common_country_SLV), "SLV");
        countryList.put(context.getResources().getString(R.string.common_country_ARE), "ARE");
        countryList.put(context.getResources().getString(R.string.common_country_ECU), "ECU");
        countryList.put(context.getResources().getString(R.string.common_country_ERI), "ERI");
        countryList.put(context.getResources().getString(R.string.common_country_ESP), "ESP");
        countryList.put(context.getResources().getString(R.string.common_country_EST), "EST");
        // Entries are placed by their place in this sequence and not by their code. For example,
        // USA sits between EST and ETH, at position 73 if no earlier display names collide.
        countryList.put(context.getResources().getString(R.string.common_country_USA), "USA");
        countryList.put(context.getResources().getString(R.string.common_country_ETH), "ETH");
        countryList.put(context.getResources().getString(R.string.common_country_FLK), "FLK");
        countryList.put(context.getResources().getString(R.string.common_country_FRO), "FRO");
        countryList.put(context.getResources().getString(R.string.common_country_FJI), "FJI");
        countryList.put(context.getResources().getString(R.string.common_country_FIN), "FIN");
        countryList.put(context.getResources().getString(R.string.common_country_GAB), "GAB");
        countryList.put(context.getResources().getString(R.string.common_country_GMB), "GMB");
        countryList.put(context.getResources().getString(R.string.common_country_GEO), "GEO");
        countryList.put(context.getResources().getString(R.string.common_country_SGS), "SGS");
        countryList.put(context.getResources().getString(R.string.common_country_GHA), "GHA");
        countryList.put(context.getResources().getString(R.string.common_country_GIB), "GIB");
        countryList.put(context.getResources().getString(R.string.common_country_GRC), "GRC");
        countryList.put(context.getResources().getString(R.string.common_country_GRD), "GRD");
        countryList.put(context.getResources().getString(R.string.common_country_GRL), "GRL");
        countryList.put(context.getResources().getString(R.string.common_country_GLP), "GLP");
        countryList.put(context.getResources().getString(R.string.common_country_GUM), "GUM");
        countryList.put(context.getResources().getString(R.string.common_country_GTM), "GTM");
        countryList.put(context.getResources().getString(R.string.common_country_GGY), "GGY");
        countryList.put(context.getResources().getString(R.string.common_country_GIN), "GIN");
        countryList.put(context.getResources().getString(R.string.common_country_GNB), "GNB");
        countryList.put(context.getResources().getString(R.string.common_country_GNQ), "GNQ");
        countryList.put(context.getResources().getString(R.string.common_country_GUY), "GUY");
        countryList.put(context.getResources().getString(R.string.common_country_GUF), "GUF");
        countryList.put(context.getResources().getString(R.string.common_country_HTI), "HTI");
        countryList.put(context.getResources().getString(R.string.common_country_HMD), "HMD");
        countryList.put(context.getResources().getString(R.string.common_country_HND), "HND");
        countryList.put(context.getResources().getString(R.string.common_country_HKG), "HKG");
        countryList.put(context.getResources().getString(R.string.common_country_HUN), "HUN");
        countryList.put(context.getResources().getString(R.string.common_country_IMN), "IMN");
        countryList.put(context.getResources().getString(R.string.common_country_UMI), "UMI");
        countryList.put(context.getResources().getString(R.string.common_country_VGB), "VGB");
        countryList.put(context.getResources().getString(R.string.common_country_VIR), "VIR");
        countryList.put(context.getResources().getString(R.string.common_country_IND), "IND");
        countryList.put(context.getResources().getString(R.string.common_country_IDN), "IDN");
        countryList.put(context.getResources().getString(R.string.common_country_IRN), "IRN");
        countryList.put(context.getResources().getString(R.string.common_country_IRQ), "IRQ");
        countryList.put(context.getResources().getString(R.string.common_country_IRL), "IRL");
        countryList.put(context.getResources().getString(R.string.common_country_ISL), "ISL");
        countryList.put(context.getResources().getString(R.string.common_country_ISR), "ISR");
        countryList.put(context.getResources().getString(R.string.common_country_ITA), "ITA");
        countryList.put(context.getResources().getString(R.string.common_country_JAM), "JAM");
        countryList.put(context.getResources().getString(R.string.common_country_JPN), "JPN");
        countryList.put(context.getResources().getString(R.string.common_country_JEY), "JEY");
        countryList.put(context.getResources().getString(R.string.common_country_JOR), "JOR");
        countryList.put(context.getResources().getString(R.string.common_country_KAZ), "KAZ");
        countryList.put(context.getResources().getString(R.string.common_country_KEN), "KEN");
        countryList.put(context.getResources().getString(R.string.common_country_KGZ), "KGZ");
        countryList.put(context.getResources().getString(R.string.common_country_KIR), "KIR");
        countryList.put(context.getResources().getString(R.string.common_country_KWT), "KWT");
        countryList.put(context.getResources().getString(R.string.common_country_LAO), "LAO");
        countryList.put(context.getResources().getString(R.string.common_country_LSO), "LSO");
        countryList.put(context.getResources().getString(R.string.common_country_LVA), "LVA");
        countryList.put(context.getResources().getString(R.string.common_country_LBN), "LBN");
        countryList.put(context.getResources().getString(R.string.common_country_LBR), "LBR");
        countryList.put(context.getResources().getString(R.string.common_country_LBY), "LBY");
        countryList.put(context.getResources().getString(R.string.common_country_LIE), "LIE");
        countryList.put(context.getResources().getString(R.string.common_country_LTU), "LTU");
        countryList.put(context.getResources().getString(R.string.common_country_LUX), "LUX");
        countryList.put(context.getResources().getString(R.string.common_country_MAC), "MAC");
        countryList.put(context.getResources().getString(R.string.common_country_MKD), "MKD");
        countryList.put(context.getResources().getString(R.string.common_country_MDG), "MDG");
        countryList.put(context.getResources().getString(R.string.common_country_MYS), "MYS");
        countryList.put(context.getResources().getString(R.string.common_country_MWI), "MWI");
        countryList.put(context.getResources().getString(R.string.common_country_MDV), "MDV");
        countryList.put(context.getResources().getString(R.string.common_country_MLI), "MLI");
        countryList.put(context.getResources().getString(R.string.common_country_MLT), "MLT");
        countryList.put(context.getResources().getString(R.string.common_country_MNP), "MNP");
        countryList.put(context.getResources().getString(R.string.common_country_MAR), "MAR");
        countryList.put(context.getResources().getString(R.string.common_country_MHL), "MHL");
        countryList.put(context.getResources().getString(R.string.common_country_MTQ), "MTQ");
        countryList.put(context.getResources().getString(R.string.common_country_MUS), "MUS");
        countryList.put(context.getResources().getString(R.string.common_country_MRT), "MRT");
        countryList.put(context.getResources().getString(R.string.common_country_MYT), "MYT");
        countryList.put(context.getResources().getString(R.string.common_country_MEX), "MEX");
        countryList.put(context.getResources().getString(R.string.common_country_FSM), "FSM");
        countryList.put(context.getResources().getString(R.string.common_country_MDA), "MDA");
        countryList.put(context.getResources().getString(R.string.common_country_MCO), "MCO");
        countryList.put(context.getResources().getString(R.string.common_country_MNG), "MNG");
        countryList.put(context.getResources().getString(R.string.common_country_MNE), "MNE");
        countryList.put(context.getResources().getString(R.string.common_country_MSR), "MSR");
        countryList.put(context.getResources().getString(R.string.common_country_MOZ), "MOZ");
        countryList.put(context.getResources().getString(R.string.common_country_MMR), "MMR");
        countryList.put(context.getResources().getString(R.string.common_country_NAM), "NAM");
        countryList.put(context.getResources().getString(R.string.common_country_NRU), "NRU");
        countryList.put(context.getResources().getString(R.string.common_country_NPL), "NPL");
        countryList.put(context.getResources().getString(R.string.common_country_NIC), "NIC");
        countryList.put(context.getResources().getString(R.string.common_country_NER), "NER");
        countryList.put(context.getResources().getString(R.string.common_country_NGA), "NGA");
        countryList.put(context.getResources().getString(R.string.common_country_NIU), "NIU");
        countryList.put(context.getResources().getString(R.string.common_country_NFK), "NFK");
        countryList.put(context.getResources().getString(R.string.common_country_NOR), "NOR");
        countryList.put(context.getResources().getString(R.string.common_country_NCL), "NCL");
        countryList.put(context.getResources().getString(R.string.common_country_NZL), "NZL");
        countryList.put(context.getResources().getString(R.string.common_country_IOT), "IOT");
        countryList.put(context.getResources().getString(R.string.common_country_OMN), "OMN");
        countryList.put(context.getResources().getString(R.string.common_country_UGA), "UGA");
        countryList.put(context.getResources().getString(R.string.common_country_UZB), "UZB");
        countryList.put(context.getResources().getString(R.string.common_country_PAK), "PAK");
        countryList.put(context.getResources().getString(R.string.common_country_PLW), "PLW");
        countryList.put(context.getResources().getString(R.string.common_country_PSE), "PSE");
        countryList.put(context.getResources().getString(R.string.common_country_PAN), "PAN");
        countryList.put(context.getResources().getString(R.string.common_country_PNG), "PNG");
        countryList.put(context.getResources().getString(R.string.common_country_PRY), "PRY");
        countryList.put(context.getResources().getString(R.string.common_country_NLD), "NLD");
        countryList.put(context.getResources().getString(R.string.common_country_PER), "PER");
        countryList.put(context.getResources().getString(R.string.common_country_PHL), "PHL");
        countryList.put(context.getResources().getString(R.string.common_country_PCN), "PCN");
        countryList.put(context.getResources().getString(R.string.common_country_POL), "POL");
        countryList.put(context.getResources().getString(R.string.common_country_PYF), "PYF");
        countryList.put(context.getResources().getString(R.string.common_country_PRI), "PRI");
        countryList.put(context.getResources().getString(R.string.common_country_PRT), "PRT");
        countryList.put(context.getResources().getString(R.string.common_country_QAT), "QAT");
        countryList.put(context.getResources().getString(R.string.common_country_REU), "REU");
        countryList.put(context.getResources().getString(R.string.common_country_ROU), "ROU");
        // As with the entries around it, position comes only from the place of this call in the
        // sequence. Moving a line shifts the position of every entry after it by one, which
        // changes what getValuePosition returns for those codes.
        countryList.put(context.getResources().getString(R.string.common_country_GBR), "GBR");
        countryList.put(context.getResources().getString(R.string.common_country_RUS), "RUS");
        countryList.put(context.getResources().getString(R.string.common_country_RWA), "RWA");
        countryList.put(context.getResources().getString(R.string.common_country_ESH), "ESH");
        countryList.put(context.getResources().getString(R.string.common_country_BLM), "BLM");
        countryList.put(context.getResources().getString(R.string.common_country_KNA), "KNA");
        countryList.put(context.getResources().getString(R.string.common_country_SMR), "SMR");
        countryList.put(context.getResources().getString(R.string.common_country_MAF), "MAF");
        countryList.put(context.getResources().getString(R.string.common_country_SXM), "SXM");
        countryList.put(context.getResources().getString(R.string.common_country_SPM), "SPM");
        countryList.put(context.getResources().getString(R.string.common_country_VAT), "VAT");
        countryList.put(context.getResources().getString(R.string.common_country_VCT), "VCT");
        countryList.put(context.getResources().getString(R.string.common_country_SHN), "SHN");
        countryList.put(context.getResources().getString(R.string.common_country_LCA), "LCA");
        countryList.put(context.getResources().getString(R.string.common_country_SLB), "SLB");
        countryList.put(context.getResources().getString(R.string.common_country_WSM), "WSM");
        countryList.put(context.getResources().getString(R.string.common_country_ASM), "ASM");
        countryList.put(context.getResources().getString(R.string.common_country_STP), "STP");
        countryList.put(context.getResources().getString(R.string.common_country_SEN), "SEN");
        countryList.put(context.getResources().getString(R.string.common_country_SRB), "SRB");
        countryList.put(context.getResources().getString(R.string.common_country_SYC), "SYC");
        countryList.put(context.getResources().getString(R.string.common_country_SLE), "SLE");
        countryList.put(context.getResources().getString(R.string.common_country_SGP), "SGP");
        countryList.put(context.getResources().getString(R.string.common_country_SVK), "SVK");
        countryList.put(context.getResources().getString(R.string.common_country_SVN), "SVN");
        countryList.put(context.getResources().getString(R.string.common_country_SOM), "SOM");
        countryList.put(context.getResources().getString(R.string.common_country_SDN), "SDN");
        countryList.put(context.getResources().getString(R.string.common_country_SSD), "SSD");
        countryList.put(context.getResources().getString(R.string.common_country_LKA), "LKA");
        countryList.put(context.getResources().getString(R.string.common_country_SWE), "SWE");
        countryList.put(context.getResources().getString(R.string.common_country_CHE), "CHE");
        countryList.put(context.getResources().getString(R.string.common_country_SUR), "SUR");
        countryList.put(context.getResources().getString(R.string.common_country_SJM), "SJM");
        countryList.put(context.getResources().getString(R.string.common_country_SWZ), "SWZ");
        countryList.put(context.getResources().getString(R.string.common_country_SYR), "SYR");
        countryList.put(context.getResources().getString(R.string.common_country_TJK), "TJK");
        countryList.put(context.getResources().getString(R.string.common_country_TWN), "TWN");
        countryList.put(context.getResources().getString(R.string.common_country_TZA), "TZA");
        countryList.put(context.getResources().getString(R.string.common_country_TCD), "TCD");
        countryList.put(context.getResources().getString(R.string.common_country_CZE), "CZE");
        countryList.put(context.getResources().getString(R.string.common_country_ATF), "ATF");
        countryList.put(context.getResources().getString(R.string.common_country_THA), "THA");
        countryList.put(context.getResources().getString(R.string.common_country_TLS), "TLS");
        countryList.put(context.getResources().getString(R.string.common_country_TGO), "TGO");
        countryList.put(context.getResources().getString(R.string.common_country_TKL), "TKL");
        countryList.put(context.getResources().getString(R.string.common_country_TON), "TON");
        countryList.put(context.getResources().getString(R.string.common_country_TTO), "TTO");
        countryList.put(context.getResources().getString(R.string.common_country_TUN), "TUN");
        countryList.put(context.getResources().getString(R.string.common_country_TKM), "TKM");
        countryList.put(context.getResources().getString(R.string.common_country_TCA), "TCA");
        countryList.put(context.getResources().getString(R.string.common_country_TUR), "TUR");
        countryList.put(context.getResources().getString(R.string.common_country_TUV), "TUV");
        countryList.put(context.getResources().getString(R.string.common_country_UKR), "UKR");
        countryList.put(context.getResources().getString(R.string.common_country_URY), "URY");
        countryList.put(context.getResources().getString(R.string.common_country_VUT), "VUT");
        countryList.put(context.getResources().getString(R.string.common_country_VEN), "VEN");
        countryList.put(context.getResources().getString(R.string.common_country_VNM), "VNM");
        countryList.put(context.getResources().getString(R.string.common_country_WLF), "WLF");
        countryList.put(context.getResources().getString(R.string.common_country_YEM), "YEM");
        countryList.put(context.getResources().getString(R.string.common_country_ZMB), "ZMB");
        // This is the last of 249 put calls (FRA plus 248 below it). If every display name is
        // distinct, the map holds 249 entries and ZWE is at position 248. Each key collision
        // removes one entry and shifts every later position down by one.
        countryList.put(context.getResources().getString(R.string.common_country_ZWE), "ZWE");

        // The caller gets a new map on every call, so changes to it do not affect other callers.
        // Calling the method again reads all 249 strings from the resources again, with no
        // caching.
        return countryList;
    }

    /**
     * Linear search over the map's values in iteration order. It returns the zero-based index of
     * the first value equal to the given code, or -1 when none matches. An empty map skips the
     * loop and returns -1. A null value matches nothing, because equals is called on the map's
     * entries and not on the argument. Matching is exact and case-sensitive, so "fra" returns -1
     * while "FRA" returns 0 on a map from createArrayCountryList. The cost grows with map size:
     * about 249 comparisons for a code that is missing.
     */
    public static int getValuePosition(LinkedHashMap<String, String> countryList, String value) {
        // -1 is the result when no value matches. It can never be a real index, so callers can
        // test for it.
        int translationValue = -1;
        // values() returns a Collection with no index access, so it is copied into an ArrayList.
        // The list keeps the map's iteration order, which makes i equal to the entry's position.
        // The copy is made again on each call, so a change to the map between calls is reflected
        // in the next search.
        ArrayList<String> values = new ArrayList<>(countryList.values());
        for (int i = 0; i < values.size(); i++){
            String valueTemp = values.get(i);
            // equals is called on the stored entry and not on the argument, so a null argument
            // gives false instead of throwing. Entries from createArrayCountryList are string
            // literals and never null. A map holding a null value would throw here once the loop
            // reaches that entry.
            if (valueTemp.equals(value)){
                translationValue = i;
                // Stops at the first match, so if a caller's map held the same code twice, the
                // earlier position wins. Without the break, the later duplicate would overwrite
                // translationValue. createArrayCountryList never produces duplicate codes.
                break;
            }
        }
        // For a map from createArrayCountryList, "FRA" gives 0, "AFG" gives 1, and "XYZ" or null
        // gives -1.
        return translationValue;
    }
}
