/*
 * Maps every two-letter country code, plus XX, to the cloud region that serves it by looking up
 * the constant's name in two fixed sets.
 */
package com.allefen.sdk.util;

import com.allefen.sdk.cloud.DeploymentRegion;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * ISO 3166-1 alpha-2 country codes, and XX for an unknown country.
 */
public enum CountryCode {
    AD, AE, AF, AG, AI, AL, AM, AO, AQ, AR, AS, AT, AU, AW, AX, AZ, BA, BB, BD, BE,
    BF, BG, BH, BI, BJ, BL, BM, BN, BO, BQ, BR, BS, BT, BV, BW, BY, BZ, CA, CC, CD,
    CF, CG, CH, CI, CK, CL, CM, CN, CO, CR, CU, CV, CW, CX, CY, CZ, DE, DJ, DK, DM,
    DO, DZ, EC, EE, EG, EH, ER, ES, ET, FI, FJ, FK, FM, FO, FR, GA, GB, GD, GE, GF,
    GG, GH, GI, GL, GM, GN, GP, GQ, GR, GS, GT, GU, GW, GY, HK, HM, HN, HR, HT, HU,
    ID, IE, IL, IM, IN, IO, IQ, IR, IS, IT, JE, JM, JO, JP, KE, KG, KH, KI, KM, KN,
    KP, KR, KW, KY, KZ, LA, LB, LC, LI, LK, LR, LS, LT, LU, LV, LY, MA, MC, MD, ME,
    MF, MG, MH, MK, ML, MM, MN, MO, MP, MQ, MR, MS, MT, MU, MV, MW, MX, MY, MZ, NA,
    NC, NE, NF, NG, NI, NL, NO, NP, NR, NU, NZ, OM, PA, PE, PF, PG, PH, PK, PL, PM,
    PN, PR, PS, PT, PW, PY, QA, RE, RO, RS, RU, RW, SA, SB, SC, SD, SE, SG, SH, SI,
    SJ, SK, SL, SM, SN, SO, SR, SS, ST, SV, SX, SY, SZ, TC, TD, TF, TG, TH, TJ, TK,
    TL, TM, TN, TO, TR, TT, TV, TW, TZ, UA, UG, UM, US, UY, UZ, VA, VC, VE, VG, VI,
    VN, VU, WF, WS, YE, YT, ZA, ZM, ZW,
    /**
     * XX is in neither set, so it resolves to US, like any code that is not listed.
     */
    XX;

    /** Europe, Africa and the Middle East. */
    private static final Set<String> EU = new HashSet<>(Arrays.asList((
            "AD AL AT AX BA BE BG BY CH CY CZ DE DK EE ES FI FO FR GB GG GI GR HR HU IE IM IS IT JE LI "
            + "LT LU LV MC MD ME MK MT NL NO PL PT RO RS RU SE SI SJ SK SM UA VA TF "
            + "DZ AO BJ BW BF BI CV CM CF TD KM CG CD CI DJ EG GQ ER SZ ET GA GM GH GN GW KE LS LR LY MG "
            + "MW ML MR MU YT MA MZ NA NE NG RE RW SH ST SN SC SL SO ZA SS SD TZ TG TN UG EH ZM ZW "
            + "AE BH IL IQ IR JO KW LB OM PS QA SA SY TR YE").split(" ")));

    /** Asia and Oceania. */
    private static final Set<String> ASIA = new HashSet<>(Arrays.asList((
            "AF AM AZ BD BN BT CN GE HK ID IN JP KG KH KP KR KZ LA LK MM MN MO MV MY NP PH PK SG TH "
            + "TJ TL TM TW UZ VN IO CC CX HM AS AU CK FJ FM GU KI MH MP NC NF NR NU NZ PF PG PN PW SB "
            + "TK TO TV UM VU WF WS").split(" ")));

    /**
     * The region whose cloud serves this country; the Americas and unknown countries are served
     * from the US.
     */
    public DeploymentRegion getDeploymentRegion() {
        // Each set is built by splitting space-separated text, so a code counts only when it is
        // written exactly as its constant name; EU is checked before ASIA, so a code in both sets
        // would give EU.
        if (EU.contains(name())) {
            return DeploymentRegion.EU;
        }
        if (ASIA.contains(name())) {
            return DeploymentRegion.ASIA;
        }
        // DE gives EU, JP and AU give ASIA, and BR and XX give US.
        return DeploymentRegion.US;
    }
}
