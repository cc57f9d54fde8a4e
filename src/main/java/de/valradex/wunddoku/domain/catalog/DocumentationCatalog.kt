/*
 * Holds a fixed wound-documentation form as data: an ordered list of blocks, each with an ordered
 * list of check items. Some items carry a free-text flag, a section-label flag, or an input spec
 * whose template has numbered placeholders for number or choice fields. Small private option lists
 * are built first and shared by those choice fields. The blocks list is then built from them when
 * the object is first touched. Callers read blocks directly or fetch one block by its id through
 * findBlock, and no member is reassigned after construction.
 */
package de.valradex.wunddoku.domain.catalog

import de.valradex.wunddoku.domain.model.InputFieldDef
import de.valradex.wunddoku.domain.model.InputSpec

/**
 * As a Kotlin object, the catalog exists once per class loader, and its property initializers run
 * on first access in the order they are written below. Each block's orderIndex equals its position
 * in blocks plus one, from wundart at 1 to naechster_termin at 25. Within a block, item orderIndex
 * values run 1, 2, 3 and so on in list order. Inserting an entry in the middle means renumbering
 * the entries after it to keep this pattern.
 */
object DocumentationCatalog {

    /**
     * As a const val this is a compile-time constant, so Kotlin copies the value into each use
     * site. Code compiled against it keeps the number it saw until that code is recompiled.
     * Nothing in this object derives it from blocks, so it reads 5 whatever the lists below
     * contain.
     */
    const val CATALOG_VERSION: Int = 5
    /**
     * This is the same text given literally as the label of four items in
     * empfohlene_wundversorgung, at orderIndex 14, 18, 30 and 32. Those items spell the string out
     * rather than reading this constant, so changing it here leaves their labels unchanged. Being
     * const, its value is also inlined wherever it is read.
     */
    const val FREE_TEXT_LABEL: String = "Freitext"

    /**
     * Mapping the range 1..12 with toString gives the twelve strings "1" through "12" in ascending
     * order, with no leading zeros. The Von and the Bis choices of fistel_tasche_von_bis_uhr both
     * point at this one list. This and the other option lists sit above blocks because object
     * property initializers run top to bottom, so they are already set when blocks is built.
     */
    private val hourOptions: List<String> = (1..12).map { it.toString() }
    /**
     * Yields the strings "1" to "7". Its only user is the single Choice field of
     * empfohlene_wundversorgung_wundrandschutz_tage_pro_woche, whose template "{0}x pro Woche" has
     * exactly one placeholder for that field.
     */
    private val weekdayCountOptions: List<String> = (1..7).map { it.toString() }
    /**
     * Yields the strings "1" to "15". Its only user is the Minuten choice of
     * empfohlene_wundversorgung_getraenkte_kompresse, so changing the range changes that one
     * choice alone.
     */
    private val minute1To15Options: List<String> = (1..15).map { it.toString() }

    /**
     * Seventeen display strings: sixteen half-centimetre steps from "0,5 cm" to "8 cm", then ">8
     * cm" as an open upper end. The decimal comma and the unit are part of each string, so these
     * are offered as text and are not numeric values. Only the Tiefe choice of fistel_tasche_tiefe
     * uses this list, under the template "Tiefe: {0}".
     */
    private val depthHalfCmOptions: List<String> = listOf(
        "0,5 cm",
        "1 cm",
        "1,5 cm",
        "2 cm",
        "2,5 cm",
        "3 cm",
        "3,5 cm",
        "4 cm",
        "4,5 cm",
        "5 cm",
        "5,5 cm",
        "6 cm",
        "6,5 cm",
        "7 cm",
        "7,5 cm",
        "8 cm",
        ">8 cm",
    )

    /**
     * Two blocks, sonstiges and naechster_termin, have empty item lists. Every template numbers
     * its placeholders from {0} to one below its field count, in field order; for example,
     * groesse_laenge_breite_tiefe has three fields for {0}, {1} and {2}. Adding a field means
     * adding the next placeholder. Number fields carry maxDigits, and allowsDecimal is set only
     * for the three size fields (5 digits) and temperature (4). Choice fields take one of the
     * option lists above. Only the weekly-frequency spec sets isSentenceEnd. All seven
     * section-label items have ids containing hinweis.
     */
    val blocks: List<BlockDefinition> = listOf(
        BlockDefinition(
            id = "wundart",
            title = "Wundart",
            orderIndex = 1,
            items = listOf(
                CheckItemDefinition(
                    id = "wundart_nicht_bekannt_diagnostiziert",
                    label = "Noch nicht diagnostiziert / nicht bekannt",
                    orderIndex = 1,
                ),
                CheckItemDefinition(
                    id = "wundart_erscheint_wie",
                    label = "Erscheint wie",
                    orderIndex = 2,
                    includesFreeText = true,
                ),
                CheckItemDefinition(id = "wundart_decubitus", label = "Decubitus", orderIndex = 3),
                CheckItemDefinition(
                    id = "wundart_ulcus_cruris_unbezeichnet",
                    label = "Ulcus Cruris (nicht näher bezeichnet)",
                    orderIndex = 4,
                ),
                CheckItemDefinition(id = "wundart_ulcus_cruris_venosum", label = "Ulcus Cruris ven.", orderIndex = 5),
                CheckItemDefinition(id = "wundart_ulcus_cruris_arteriosum", label = "Ulcus Cruris art.", orderIndex = 6),
                CheckItemDefinition(
                    id = "wundart_ulcus_cruris_venosum_arteriosum",
                    label = "Ulcus Cruris ven.-art.",
                    orderIndex = 7,
                ),
                CheckItemDefinition(
                    id = "wundart_diabetisches_fusssyndrom",
                    label = "Diab. Fuß Syndrom",
                    orderIndex = 8,
                ),
                CheckItemDefinition(
                    id = "wundart_post_operative_wundheilungsstoerung",
                    label = "Post-operative Wundheilungsstörung / Dehiszenz",
                    orderIndex = 9,
                ),
                CheckItemDefinition(id = "wundart_schuerfwunde", label = "Schürfwunde", orderIndex = 10),
                CheckItemDefinition(
                    id = "wundart_intertrigo",
                    label = "Intertrigo / Wunde nach Intertrigo",
                    orderIndex = 11,
                ),
                CheckItemDefinition(
                    id = "wundart_iad",
                    label = "IAD (Inkontinenz-assoziierte Dermatitis) / Wunde nach IAD",
                    orderIndex = 12,
                ),
                CheckItemDefinition(id = "wundart_amputationswunde", label = "Amputationswunde", orderIndex = 13),
                CheckItemDefinition(
                    id = "wundart_spalthautentnahmestelle",
                    label = "Spalthautentnahmestelle",
                    orderIndex = 14,
                ),
                CheckItemDefinition(
                    id = "wundart_transplantatverlust",
                    label = "Wunde nach Transplantatverlust",
                    orderIndex = 15,
                    inputSpec = InputSpec(
                        template = "Wunde nach Transplantatverlust, Spalthautdeckung ca. {0}%",
                        fields = listOf(
                            InputFieldDef.Number(label = "Spalthautdeckung ca. (%)", maxDigits = 3),
                        ),
                    ),
                ),
                CheckItemDefinition(
                    id = "wundart_sekundaer_heilende_wunde",
                    label = "Sekundär heilende Wunde",
                    orderIndex = 16,
                ),
                CheckItemDefinition(id = "wundart_tumorwunde", label = "Tumorwunde", orderIndex = 17),
                CheckItemDefinition(
                    id = "wundart_wunde_nach_abszess",
                    label = "Wunde nach Abszess",
                    orderIndex = 18,
                ),
                CheckItemDefinition(
                    id = "wundart_verbrennung_verbruehung",
                    label = "Verbrennung / Verbrühung",
                    orderIndex = 19,
                ),
                CheckItemDefinition(id = "wundart_platzwunde", label = "Platzwunde", orderIndex = 20),
                CheckItemDefinition(id = "wundart_schnittwunde", label = "Schnittwunde", orderIndex = 21),
                CheckItemDefinition(id = "wundart_bisswunde", label = "Bisswunde", orderIndex = 22),
                CheckItemDefinition(
                    id = "wundart_chemisch_veraetzung",
                    label = "Chemisch hervorgerufene Wunde / Verätzung",
                    orderIndex = 23,
                ),
                CheckItemDefinition(id = "wundart_strahlenschaden", label = "Strahlenschaden", orderIndex = 24),
            ),
        ),
        BlockDefinition(
            id = "lokalisation",
            title = "Lokalisation",
            orderIndex = 2,
            items = listOf(
                CheckItemDefinition(
                    id = "lokalisation_multiple_wunden",
                    label = "Multiple Wunden im Bereich",
                    orderIndex = 1,
                ),
            ),
        ),
        BlockDefinition(
            id = "groesse",
            title = "Größe",
            orderIndex = 3,
            items = listOf(
                CheckItemDefinition(
                    id = "groesse_hinweis_masse",
                    label = "Maße",
                    orderIndex = 1,
                    isSectionLabel = true,
                ),
                CheckItemDefinition(
                    id = "groesse_laenge_breite_tiefe",
                    label = "Maße (Länge / Breite / Tiefe)",
                    orderIndex = 2,
                    inputSpec = InputSpec(
                        template = "Länge {0} cm, Breite {1} cm, Tiefe {2} cm",
                        fields = listOf(
                            InputFieldDef.Number(label = "Länge (cm)", maxDigits = 5, allowsDecimal = true),
                            InputFieldDef.Number(label = "Breite (cm)", maxDigits = 5, allowsDecimal = true),
                            InputFieldDef.Number(label = "Tiefe (cm)", maxDigits = 5, allowsDecimal = true),
                        ),
                    ),
                ),
                CheckItemDefinition(
                    id = "groesse_freitext_masse",
                    label = "Freitext für die Maße",
                    orderIndex = 3,
                    includesFreeText = true,
                ),
                CheckItemDefinition(
                    id = "groesse_multiple_wunden_max",
                    label = "Multiple Wunden mit max. (cm)",
                    orderIndex = 4,
                    includesFreeText = true,
                ),
                CheckItemDefinition(id = "groesse_areal", label = "Zu versorgendes Areal", orderIndex = 5),
                CheckItemDefinition(
                    id = "groesse_freitext_areal",
                    label = "Freitext für zu versorgendes Areal",
                    orderIndex = 6,
                    includesFreeText = true,
                ),
            ),
        ),
        BlockDefinition(
            id = "verlauf",
            title = "Verlauf",
            orderIndex = 4,
            items = listOf(
                CheckItemDefinition(id = "verlauf_positiv", label = "Positiv", orderIndex = 1),
                CheckItemDefinition(id = "verlauf_negativ", label = "Negativ", orderIndex = 2),
                CheckItemDefinition(id = "verlauf_stagnierend", label = "Stagnierend", orderIndex = 3),
                CheckItemDefinition(id = "verlauf_nicht_bekannt", label = "Nicht bekannt", orderIndex = 4),
            ),
        ),
        BlockDefinition(
            id = "exsudat",
            title = "Exsudat",
            orderIndex = 5,
            items = listOf(
                CheckItemDefinition(id = "exsudat_kein", label = "Kein", orderIndex = 1),
                CheckItemDefinition(id = "exsudat_wenig", label = "Wenig", orderIndex = 2),
                CheckItemDefinition(id = "exsudat_maessig", label = "Mäßig", orderIndex = 3),
                CheckItemDefinition(id = "exsudat_viel", label = "Viel", orderIndex = 4),
                CheckItemDefinition(id = "exsudat_uebermaessig", label = "Übermäßig", orderIndex = 5),
                CheckItemDefinition(id = "exsudat_waessrig", label = "Wässrig", orderIndex = 6),
                CheckItemDefinition(id = "exsudat_zaehfluessig", label = "Zähflüssig", orderIndex = 7),
                CheckItemDefinition(id = "exsudat_eitrig", label = "Eitrig", orderIndex = 8),
                CheckItemDefinition(id = "exsudat_blutig", label = "Blutig", orderIndex = 9),
                CheckItemDefinition(id = "exsudat_klar", label = "Klar", orderIndex = 10),
                CheckItemDefinition(id = "exsudat_gelblich", label = "Gelblich", orderIndex = 11),
                CheckItemDefinition(id = "exsudat_gruenlich", label = "Grünlich", orderIndex = 12),
                CheckItemDefinition(id = "exsudat_braeunlich", label = "Bräunlich", orderIndex = 13),
                CheckItemDefinition(id = "exsudat_roetlich", label = "Rötlich", orderIndex = 14),
                CheckItemDefinition(id = "exsudat_weisslich", label = "Weißlich", orderIndex = 15),
            ),
        ),
        BlockDefinition(
            id = "wundgrund_erscheinung",
            title = "Wundgrund + Erscheinung",
            orderIndex = 6,
            items = listOf(
                CheckItemDefinition(id = "wundgrund_wie_ausgestanzt", label = "Wie ausgestanzt", orderIndex = 1),
                CheckItemDefinition(id = "wundgrund_kraterfoermig", label = "Kraterförmig", orderIndex = 2),
                CheckItemDefinition(
                    id = "wundgrund_unregelmaessig_landkartenartig",
                    label = "Unregelmäßig (landkartenartig/amorph)",
                    orderIndex = 3,
                ),
                CheckItemDefinition(id = "wundgrund_linear_spaltfoermig", label = "Linear/spaltförmig", orderIndex = 4),
                CheckItemDefinition(id = "wundgrund_rund", label = "Rund", orderIndex = 5),
                CheckItemDefinition(id = "wundgrund_oval_elliptisch", label = "Oval/elliptisch", orderIndex = 6),
                CheckItemDefinition(id = "wundgrund_quadrangulaer", label = "Quadrangulär", orderIndex = 7),
                CheckItemDefinition(id = "wundgrund_eben", label = "Eben", orderIndex = 8),
                CheckItemDefinition(id = "wundgrund_auf_niveau", label = "Auf Niveau", orderIndex = 9),
                CheckItemDefinition(id = "wundgrund_ueber_niveau", label = "Über Niveau", orderIndex = 10),
                CheckItemDefinition(id = "wundgrund_glaenzend", label = "Glänzend", orderIndex = 11),
                CheckItemDefinition(id = "wundgrund_grob", label = "Grob", orderIndex = 12),
                CheckItemDefinition(id = "wundgrund_fein", label = "Fein", orderIndex = 13),
                CheckItemDefinition(id = "wundgrund_glatt", label = "Glatt", orderIndex = 14),
                CheckItemDefinition(id = "wundgrund_rot", label = "Rot", orderIndex = 15),
                CheckItemDefinition(id = "wundgrund_blass", label = "Blass", orderIndex = 16),
                CheckItemDefinition(id = "wundgrund_knochen_sehnen", label = "Knochen/Sehnen", orderIndex = 17),
                CheckItemDefinition(id = "wundgrund_haemorrhagie", label = "Hämorrhagie", orderIndex = 18),
                CheckItemDefinition(id = "wundgrund_nicht_kaum_einsehbar", label = "Nicht/kaum einsehbar", orderIndex = 19),
                CheckItemDefinition(
                    id = "wundgrund_erscheinung_erscheinung",
                    label = "Erscheinung",
                    orderIndex = 20,
                    includesFreeText = true,
                ),
            ),
        ),
        BlockDefinition(
            id = "belag",
            title = "Belag",
            orderIndex = 7,
            items = listOf(
                CheckItemDefinition(id = "belag_nein", label = "Nein", orderIndex = 1),
                CheckItemDefinition(id = "belag_ja", label = "Ja", orderIndex = 2),
                CheckItemDefinition(id = "belag_fibrin", label = "Fibrin", orderIndex = 3),
                CheckItemDefinition(id = "belag_fremdkoerper", label = "Fremdkörper", orderIndex = 4),
                CheckItemDefinition(id = "belag_nekrose", label = "Nekrose", orderIndex = 5),
                CheckItemDefinition(id = "belag_kruste", label = "Kruste", orderIndex = 6),
                CheckItemDefinition(id = "belag_biofilm", label = "Biofilm", orderIndex = 7),
                CheckItemDefinition(id = "belag_mit_fibrinsaum", label = "Mit Fibrinsaum", orderIndex = 8),
                CheckItemDefinition(id = "belag_trocken", label = "Trocken", orderIndex = 9),
                CheckItemDefinition(id = "belag_feucht", label = "Feucht", orderIndex = 10),
                CheckItemDefinition(id = "belag_100_prozent", label = "100%", orderIndex = 11),
                CheckItemDefinition(id = "belag_75_prozent", label = "75%", orderIndex = 12),
                CheckItemDefinition(id = "belag_50_prozent", label = "50%", orderIndex = 13),
                CheckItemDefinition(id = "belag_25_prozent_plus", label = "25%+<", orderIndex = 14),
            ),
        ),
        BlockDefinition(
            id = "wundrand",
            title = "Wundrand",
            orderIndex = 8,
            items = listOf(
                CheckItemDefinition(id = "wundrand_unauffaellig", label = "Unauffällig", orderIndex = 1),
                CheckItemDefinition(
                    id = "wundrand_partiell_unterschiedlich",
                    label = "Partiell unterschiedlich",
                    orderIndex = 2,
                ),
                CheckItemDefinition(id = "wundrand_rosarot", label = "Rosarot", orderIndex = 3),
                CheckItemDefinition(id = "wundrand_rot", label = "Rot", orderIndex = 4),
                CheckItemDefinition(id = "wundrand_blaeulich", label = "Bläulich", orderIndex = 5),
                CheckItemDefinition(id = "wundrand_blass", label = "Blass", orderIndex = 6),
                CheckItemDefinition(id = "wundrand_blutig", label = "Blutig", orderIndex = 7),
                CheckItemDefinition(id = "wundrand_mit_kruste_belegt", label = "Mit Kruste belegt", orderIndex = 8),
                CheckItemDefinition(id = "wundrand_mazeriert", label = "Mazeriert", orderIndex = 9),
                CheckItemDefinition(id = "wundrand_unterminiert", label = "Unterminiert", orderIndex = 10),
                CheckItemDefinition(id = "wundrand_trocken", label = "Trocken", orderIndex = 11),
                CheckItemDefinition(id = "wundrand_glatt", label = "Glatt", orderIndex = 12),
                CheckItemDefinition(id = "wundrand_flach_einlaufend", label = "Flach einlaufend", orderIndex = 13),
                CheckItemDefinition(id = "wundrand_wallartig", label = "Wallartig", orderIndex = 14),
                CheckItemDefinition(id = "wundrand_wulstig", label = "Wulstig", orderIndex = 15),
                CheckItemDefinition(id = "wundrand_zerklueftet", label = "Zerklüftet", orderIndex = 16),
                CheckItemDefinition(
                    id = "wundrand_ueberhaengende_strukturen_lefzen",
                    label = "Überhängende Strukturen/Lefzen",
                    orderIndex = 17,
                ),
            ),
        ),
        BlockDefinition(
            id = "wundumgebung",
            title = "Wundumgebung",
            orderIndex = 9,
            items = listOf(
                CheckItemDefinition(id = "wundumgebung_unauffaellig", label = "Unauffällig", orderIndex = 1),
                CheckItemDefinition(id = "wundumgebung_oedem", label = "Ödem", orderIndex = 2),
                CheckItemDefinition(id = "wundumgebung_ekzem", label = "Ekzem", orderIndex = 3),
                CheckItemDefinition(id = "wundumgebung_schuppig", label = "Schuppig", orderIndex = 4),
                CheckItemDefinition(id = "wundumgebung_narbengewebe", label = "Narbengewebe", orderIndex = 5),
                CheckItemDefinition(id = "wundumgebung_hornhaut_verhaertet", label = "Hornhaut/verhärtet", orderIndex = 6),
                CheckItemDefinition(id = "wundumgebung_geroetet", label = "Gerötet", orderIndex = 7),
                CheckItemDefinition(id = "wundumgebung_blaeulich", label = "Bläulich", orderIndex = 8),
                CheckItemDefinition(id = "wundumgebung_blass", label = "Blass", orderIndex = 9),
                CheckItemDefinition(id = "wundumgebung_hyperkeratose", label = "Hyperkeratose", orderIndex = 10),
                CheckItemDefinition(id = "wundumgebung_sehr_trockene_haut", label = "Sehr trockene Haut", orderIndex = 11),
                CheckItemDefinition(id = "wundumgebung_pergamenthaut", label = "Pergamenthaut", orderIndex = 12),
                CheckItemDefinition(id = "wundumgebung_rissig_kratzspuren", label = "Rissig/Kratzspuren", orderIndex = 13),
                CheckItemDefinition(id = "wundumgebung_spannungsblasen", label = "Spannungsblasen", orderIndex = 14),
                CheckItemDefinition(id = "wundumgebung_haematome", label = "Hämatome", orderIndex = 15),
            ),
        ),
        BlockDefinition(
            id = "fistel_tasche",
            title = "Fistel / Tasche",
            orderIndex = 10,
            items = listOf(
                CheckItemDefinition(id = "fistel_tasche_nein", label = "Nein", orderIndex = 1),
                CheckItemDefinition(id = "fistel_tasche_ja", label = "Ja", orderIndex = 2),
                CheckItemDefinition(id = "fistel_tasche_zirkulaer", label = "Zirkulär", orderIndex = 3),
                CheckItemDefinition(
                    id = "fistel_tasche_von_bis_uhr",
                    label = "Von ... bis ... Uhr",
                    orderIndex = 4,
                    inputSpec = InputSpec(
                        template = "Von {0} bis {1} Uhr",
                        fields = listOf(
                            InputFieldDef.Choice(label = "Von", options = hourOptions),
                            InputFieldDef.Choice(label = "Bis", options = hourOptions),
                        ),
                    ),
                ),
                CheckItemDefinition(
                    id = "fistel_tasche_tiefe",
                    label = "Tiefe",
                    orderIndex = 5,
                    inputSpec = InputSpec(
                        template = "Tiefe: {0}",
                        fields = listOf(
                            InputFieldDef.Choice(label = "Tiefe", options = depthHalfCmOptions),
                        ),
                    ),
                ),
            ),
        ),
        BlockDefinition(
            id = "entzuendungszeichen",
            title = "Entzündungszeichen",
            orderIndex = 11,
            items = listOf(
                CheckItemDefinition(id = "entzuendungszeichen_nein", label = "Nein", orderIndex = 1),
                CheckItemDefinition(
                    id = "entzuendungszeichen_temperatur_erhoeht",
                    label = "Temperatur erhöht",
                    orderIndex = 2,
                ),
                CheckItemDefinition(id = "entzuendungszeichen_schwellung", label = "Schwellung", orderIndex = 3),
                CheckItemDefinition(id = "entzuendungszeichen_roetung", label = "Rötung", orderIndex = 4),
                CheckItemDefinition(id = "entzuendungszeichen_funktionsstoerung", label = "Funktionsstörung", orderIndex = 5),
                CheckItemDefinition(id = "entzuendungszeichen_schmerz", label = "Schmerz", orderIndex = 6),
            ),
        ),
        BlockDefinition(
            id = "geruch",
            title = "Geruch",
            orderIndex = 12,
            items = listOf(
                CheckItemDefinition(id = "geruch_ja", label = "Ja", orderIndex = 1),
                CheckItemDefinition(id = "geruch_nein", label = "Nein", orderIndex = 2),
                CheckItemDefinition(id = "geruch_gering", label = "Gering", orderIndex = 3),
                CheckItemDefinition(id = "geruch_deutlich_wahrnehmbar", label = "Deutlich wahrnehmbar", orderIndex = 4),
            ),
        ),
        BlockDefinition(
            id = "schmerz",
            title = "Schmerz",
            orderIndex = 13,
            items = listOf(
                CheckItemDefinition(id = "schmerz_ja", label = "Ja", orderIndex = 1),
                CheckItemDefinition(id = "schmerz_nein", label = "Nein", orderIndex = 2),
                CheckItemDefinition(id = "schmerz_immer", label = "Immer", orderIndex = 3),
                CheckItemDefinition(id = "schmerz_zeitweise", label = "Zeitweise", orderIndex = 4),
                CheckItemDefinition(id = "schmerz_bei_verbandwechsel", label = "Bei Verbandwechsel", orderIndex = 5),
                CheckItemDefinition(id = "schmerz_vorwiegend_nachts", label = "Vorwiegend nachts", orderIndex = 6),
                CheckItemDefinition(id = "schmerz_wunde", label = "Wunde", orderIndex = 7),
                CheckItemDefinition(id = "schmerz_umgebung", label = "Umgebung", orderIndex = 8),
            ),
        ),
        BlockDefinition(
            id = "juckreiz",
            title = "Juckreiz",
            orderIndex = 14,
            items = listOf(
                CheckItemDefinition(id = "juckreiz_ja", label = "Ja", orderIndex = 1),
                CheckItemDefinition(id = "juckreiz_nein", label = "Nein", orderIndex = 2),
                CheckItemDefinition(id = "juckreiz_wunde", label = "Wunde", orderIndex = 3),
                CheckItemDefinition(id = "juckreiz_umgebung", label = "Umgebung", orderIndex = 4),
                CheckItemDefinition(id = "juckreiz_immer_oft", label = "Immer / oft", orderIndex = 5),
                CheckItemDefinition(id = "juckreiz_zeitweise", label = "Zeitweise", orderIndex = 6),
            ),
        ),
        BlockDefinition(
            id = "vitalwerte",
            title = "Vitalwerte",
            orderIndex = 15,
            items = listOf(
                CheckItemDefinition(
                    id = "vitalwerte_arteria_tibialis_posterior_links",
                    label = "Arteria tibialis posterior links",
                    orderIndex = 1,
                ),
                CheckItemDefinition(
                    id = "vitalwerte_arteria_dorsalis_pedis_links",
                    label = "Arteria dorsalis pedis links",
                    orderIndex = 2,
                ),
                CheckItemDefinition(
                    id = "vitalwerte_arteria_tibialis_posterior_rechts",
                    label = "Arteria tibialis posterior rechts",
                    orderIndex = 3,
                ),
                CheckItemDefinition(
                    id = "vitalwerte_arteria_dorsalis_pedis_rechts",
                    label = "Arteria dorsalis pedis rechts",
                    orderIndex = 4,
                ),
                CheckItemDefinition(
                    id = "vitalwerte_per_doppler_taschendoppler",
                    label = "Per Doppler (Taschendoppler)",
                    orderIndex = 5,
                ),
                CheckItemDefinition(id = "vitalwerte_per_palpation", label = "Per Palpation", orderIndex = 6),
                CheckItemDefinition(id = "vitalwerte_darstellbar", label = "Darstellbar", orderIndex = 7),
                CheckItemDefinition(
                    id = "vitalwerte_abgeschwaecht_veraendert",
                    label = "Abgeschwächt/verändert",
                    orderIndex = 8,
                ),
                CheckItemDefinition(id = "vitalwerte_nicht_darstellbar", label = "Nicht darstellbar", orderIndex = 9),
                CheckItemDefinition(
                    id = "vitalwerte_rr",
                    label = "RR (systolisch/diastolisch)",
                    orderIndex = 10,
                    inputSpec = InputSpec(
                        template = "RR {0}/{1} mmHg",
                        fields = listOf(
                            InputFieldDef.Number(label = "RR systolisch", maxDigits = 3),
                            InputFieldDef.Number(label = "RR diastolisch", maxDigits = 3),
                        ),
                    ),
                ),
                CheckItemDefinition(
                    id = "vitalwerte_puls",
                    label = "Puls (BPM)",
                    orderIndex = 11,
                    inputSpec = InputSpec(
                        template = "Puls {0} BPM",
                        fields = listOf(
                            InputFieldDef.Number(label = "Puls (BPM)", maxDigits = 3),
                        ),
                    ),
                ),
                CheckItemDefinition(
                    id = "vitalwerte_blutzucker",
                    label = "Blutzucker (mg/dl)",
                    orderIndex = 12,
                    inputSpec = InputSpec(
                        template = "Blutzucker {0} mg/dl",
                        fields = listOf(
                            InputFieldDef.Number(label = "Blutzucker (mg/dl)", maxDigits = 3),
                        ),
                    ),
                ),
                CheckItemDefinition(
                    id = "vitalwerte_spo2",
                    label = "SpO2 (%)",
                    orderIndex = 13,
                    inputSpec = InputSpec(
                        template = "SpO2 {0}%",
                        fields = listOf(
                            InputFieldDef.Number(label = "SpO2 (%)", maxDigits = 3),
                        ),
                    ),
                ),
                CheckItemDefinition(
                    id = "vitalwerte_temperatur",
                    label = "Temperatur (°C)",
                    orderIndex = 14,
                    inputSpec = InputSpec(
                        template = "Temp. {0} °C",
                        fields = listOf(
                            InputFieldDef.Number(label = "Temperatur (°C)", maxDigits = 4, allowsDecimal = true),
                        ),
                    ),
                ),
            ),
        ),
        BlockDefinition(
            id = "wundheilung_beeinflussende_faktoren",
            title = "Wundheilung beeinflussende Faktoren",
            orderIndex = 16,
            items = listOf(
                CheckItemDefinition(
                    id = "wbf_infektion_keimbesiedelung",
                    label = "Infektion/Keimbesiedelung",
                    orderIndex = 1,
                ),
                CheckItemDefinition(id = "wbf_alter", label = "Alter", orderIndex = 2),
                CheckItemDefinition(id = "wbf_diabetes_mellitus", label = "Diabetes mellitus", orderIndex = 3),
                CheckItemDefinition(
                    id = "wbf_geschwaechtes_immunsystem",
                    label = "Geschwächtes Immunsystem",
                    orderIndex = 4,
                ),
                CheckItemDefinition(
                    id = "wbf_ernaehrungszustand_dehydration",
                    label = "Ernährungszustand/Dehydration",
                    orderIndex = 5,
                ),
                CheckItemDefinition(id = "wbf_medikamente", label = "Medikamente", orderIndex = 6),
                CheckItemDefinition(id = "wbf_rauchen", label = "Rauchen", orderIndex = 7),
                CheckItemDefinition(id = "wbf_adipositas", label = "Adipositas", orderIndex = 8),
                CheckItemDefinition(
                    id = "wbf_psych_stress_schlafmangel",
                    label = "Psych. Stress/Schlafmangel",
                    orderIndex = 9,
                ),
                CheckItemDefinition(id = "wbf_mobilitaet", label = "Mobilität", orderIndex = 10),
                CheckItemDefinition(id = "wbf_lage_der_wunde", label = "Lage der Wunde", orderIndex = 11),
            ),
        ),
        BlockDefinition(
            id = "auswirkungen_alltag",
            title = "Auswirkungen auf das alltägliche Leben",
            orderIndex = 17,
            items = listOf(
                CheckItemDefinition(id = "auswirkungen_alltag_nein", label = "Nein", orderIndex = 1),
                CheckItemDefinition(id = "auswirkungen_alltag_schmerz", label = "Schmerz", orderIndex = 2),
                CheckItemDefinition(
                    id = "auswirkungen_alltag_eingeschraenkte_mobilitaet",
                    label = "Eingeschränkte Mobilität",
                    orderIndex = 3,
                ),
                CheckItemDefinition(id = "auswirkungen_alltag_schlafstoerung", label = "Schlafstörung", orderIndex = 4),
                CheckItemDefinition(
                    id = "auswirkungen_alltag_koerperbildstoerung",
                    label = "Körperbildstörung",
                    orderIndex = 5,
                ),
                CheckItemDefinition(id = "auswirkungen_alltag_geruch", label = "Geruch", orderIndex = 6),
                CheckItemDefinition(id = "auswirkungen_alltag_sozialer_rueckzug", label = "Sozialer Rückzug", orderIndex = 7),
                CheckItemDefinition(id = "auswirkungen_alltag_zeitaufwand", label = "Zeitaufwand", orderIndex = 8),
                CheckItemDefinition(
                    id = "auswirkungen_alltag_einschraenkung_kleidung_hygiene",
                    label = "Einschränkung Kleidung/Hygiene",
                    orderIndex = 9,
                ),
                CheckItemDefinition(
                    id = "auswirkungen_alltag_abhaengigkeit_von_dritten",
                    label = "Abhängigkeit von Dritten (Pflegedienst/Ärzte/Angehörige)",
                    orderIndex = 10,
                ),
                CheckItemDefinition(id = "auswirkungen_alltag_angst", label = "Angst", orderIndex = 11),
                CheckItemDefinition(id = "auswirkungen_alltag_hobbyverlust", label = "Hobbyverlust", orderIndex = 12),
                CheckItemDefinition(
                    id = "auswirkungen_alltag_berufliche_ausfaelle",
                    label = "Berufliche Ausfälle",
                    orderIndex = 13,
                ),
                CheckItemDefinition(
                    id = "auswirkungen_alltag_finanzielle_zusatzbelastung",
                    label = "Finanzielle Zusatzbelastung",
                    orderIndex = 14,
                ),
            ),
        ),
        BlockDefinition(
            id = "bekannte_allergie",
            title = "Bekannte Allergie",
            orderIndex = 18,
            items = listOf(
                CheckItemDefinition(id = "bekannte_allergie_ja", label = "Ja", orderIndex = 1),
                CheckItemDefinition(id = "bekannte_allergie_nein", label = "Nein", orderIndex = 2),
            ),
        ),
        BlockDefinition(
            id = "beratung_erfolgte",
            title = "Beratung erfolgte",
            orderIndex = 19,
            items = listOf(
                CheckItemDefinition(id = "beratung_verbandwechsel", label = "Verbandwechsel", orderIndex = 1),
                CheckItemDefinition(id = "beratung_hygiene", label = "Hygiene", orderIndex = 2),
                CheckItemDefinition(id = "beratung_ernaehrung", label = "Ernährung", orderIndex = 3),
                CheckItemDefinition(
                    id = "beratung_lagerung_druckentlastung",
                    label = "Lagerung / Druckentlastung",
                    orderIndex = 4,
                ),
                CheckItemDefinition(id = "beratung_kleidung_schuhe", label = "Kleidung / Schuhe", orderIndex = 5),
                CheckItemDefinition(id = "beratung_hautpflege", label = "Hautpflege", orderIndex = 6),
            ),
        ),
        BlockDefinition(
            id = "weitere_ueberlegung",
            title = "Weitere Überlegung",
            orderIndex = 20,
            items = listOf(
                CheckItemDefinition(id = "weitere_ueberlegung_hausarztvisite", label = "Hausarztvisite", orderIndex = 1),
                CheckItemDefinition(
                    id = "weitere_ueberlegung_kompressionstherapie",
                    label = "Kompressionstherapie",
                    orderIndex = 2,
                ),
                CheckItemDefinition(id = "weitere_ueberlegung_wundabstrich", label = "Wundabstrich", orderIndex = 3),
                CheckItemDefinition(
                    id = "weitere_ueberlegung_angepasste_schmerztherapie",
                    label = "Angepasste Schmerztherapie",
                    orderIndex = 4,
                ),
                CheckItemDefinition(
                    id = "weitere_ueberlegung_anpassung_wundversorgung",
                    label = "Anpassung der Wundversorgung",
                    orderIndex = 5,
                ),
                CheckItemDefinition(
                    id = "weitere_ueberlegung_facharztliches_konsil",
                    label = "Fachärztliches Konsil",
                    orderIndex = 6,
                ),
                CheckItemDefinition(
                    id = "weitere_ueberlegung_ernaehrungsberatung",
                    label = "Ernährungsberatung",
                    orderIndex = 7,
                ),
                CheckItemDefinition(id = "weitere_ueberlegung_pflegeberatung", label = "Pflegeberatung", orderIndex = 8),
                CheckItemDefinition(id = "weitere_ueberlegung_hilfsmittel", label = "Hilfsmittel", orderIndex = 9),
                CheckItemDefinition(
                    id = "weitere_ueberlegung_bewegung_lagerungsplan",
                    label = "Bewegung / Lagerungsplan",
                    orderIndex = 10,
                ),
                CheckItemDefinition(
                    id = "weitere_ueberlegung_verbandwechsel_pflegedienst",
                    label = "Verbandwechsel durch Pflegefachkräfte / Pflegedienst",
                    orderIndex = 11,
                ),
                CheckItemDefinition(
                    id = "weitere_ueberlegung_aerztliche_abklaerung_dringend",
                    label = "Ärztliche Abklärung zeitnah/dringend erforderlich / erbeten, Gefahr von bleibenden körperlichen Schäden / lebensbedrohlichen Prozessen",
                    orderIndex = 12,
                ),
            ),
        ),
        BlockDefinition(
            id = "sonstiges",
            title = "Sonstiges",
            orderIndex = 21,
            items = emptyList(),
        ),
        BlockDefinition(
            id = "empfohlene_wundversorgung",
            title = "Empfohlene Wundversorgung",
            orderIndex = 22,
            items = listOf(
                CheckItemDefinition(id = "empfohlene_wundversorgung_hinweis_reinigen_mit", label = "Reinigen mit:", orderIndex = 1, isSectionLabel = true),
                CheckItemDefinition(id = "empfohlene_wundversorgung_sterile_kompresse", label = "Sterile Kompresse", orderIndex = 2),
                CheckItemDefinition(id = "empfohlene_wundversorgung_nacl", label = "NaCl 0,9%", orderIndex = 3),
                CheckItemDefinition(id = "empfohlene_wundversorgung_octenisept", label = "Octenisept", orderIndex = 4),
                CheckItemDefinition(id = "empfohlene_wundversorgung_granudacyn", label = "Granudacyn", orderIndex = 5, includesFreeText = true),
                CheckItemDefinition(
                    id = "empfohlene_wundversorgung_getraenkte_kompresse",
                    label = "Getränkte Kompresse",
                    orderIndex = 6,
                    inputSpec = InputSpec(
                        template = "Getränkte Kompresse für ca. {0} Min. auflegen",
                        fields = listOf(
                            InputFieldDef.Choice(label = "Minuten", options = minute1To15Options),
                        ),
                    ),
                ),
                CheckItemDefinition(id = "empfohlene_wundversorgung_tupfend", label = "Tupfend", orderIndex = 7),
                CheckItemDefinition(id = "empfohlene_wundversorgung_wischend", label = "Wischend", orderIndex = 8),
                CheckItemDefinition(id = "empfohlene_wundversorgung_nachspuelen_nacl", label = "Nachspülen mit NaCl 0,9%", orderIndex = 9),
                CheckItemDefinition(id = "empfohlene_wundversorgung_umgebung_trocken_tupfen", label = "Umgebung trocken tupfen", orderIndex = 10),
                CheckItemDefinition(id = "empfohlene_wundversorgung_primaer_abdecken_austamponieren", label = "Primär Wunde abdecken/austamponieren", orderIndex = 11),
                CheckItemDefinition(id = "empfohlene_wundversorgung_ueber_wundrand_hinaus", label = "Über Wundrand hinaus", orderIndex = 12),
                CheckItemDefinition(id = "empfohlene_wundversorgung_nicht_ueber_wundrand_mit", label = "Nicht über Wundrand mit", orderIndex = 13),
                CheckItemDefinition(id = "empfohlene_wundversorgung_nicht_ueber_wundrand_mit_freitext", label = "Freitext", orderIndex = 14, includesFreeText = true),
                CheckItemDefinition(id = "empfohlene_wundversorgung_hinweis_wundrandschutz", label = "Wundrandschutz:", orderIndex = 15, isSectionLabel = true),
                CheckItemDefinition(id = "empfohlene_wundversorgung_wundrandschutz_ja", label = "Ja", orderIndex = 16),
                CheckItemDefinition(id = "empfohlene_wundversorgung_wundrandschutz_nein", label = "Nein", orderIndex = 17),
                CheckItemDefinition(id = "empfohlene_wundversorgung_wundrandschutz_freitext", label = "Freitext", orderIndex = 18, includesFreeText = true),
                CheckItemDefinition(
                    id = "empfohlene_wundversorgung_wundrandschutz_tage_pro_woche",
                    label = "Wie oft pro Woche",
                    orderIndex = 19,
                    inputSpec = InputSpec(
                        template = "{0}x pro Woche",
                        fields = listOf(
                            InputFieldDef.Choice(label = "Tage pro Woche", options = weekdayCountOptions),
                        ),
                        isSentenceEnd = true,
                    ),
                ),
                CheckItemDefinition(id = "empfohlene_wundversorgung_hinweis_sekundaere_wundauflage", label = "Sekundäre Wundauflage:", orderIndex = 20, isSectionLabel = true),
                CheckItemDefinition(id = "empfohlene_wundversorgung_sekundaer_sterile_kompresse", label = "Sterile Kompresse", orderIndex = 21),
                CheckItemDefinition(id = "empfohlene_wundversorgung_saugkompresse", label = "Saugkompresse", orderIndex = 22),
                CheckItemDefinition(id = "empfohlene_wundversorgung_sonstige_wundauflage", label = "Sonstiges (Wundauflage)", orderIndex = 23, includesFreeText = true),
                CheckItemDefinition(id = "empfohlene_wundversorgung_hinweis_fixieren_mit", label = "Fixieren mit:", orderIndex = 24, isSectionLabel = true),
                CheckItemDefinition(id = "empfohlene_wundversorgung_mullbinde", label = "Mullbinde", orderIndex = 25),
                CheckItemDefinition(id = "empfohlene_wundversorgung_klebevlies", label = "Klebevlies", orderIndex = 26),
                CheckItemDefinition(id = "empfohlene_wundversorgung_folienverband", label = "Folienverband", orderIndex = 27),
                CheckItemDefinition(id = "empfohlene_wundversorgung_schlauchverband", label = "Schlauchverband", orderIndex = 28),
                CheckItemDefinition(id = "empfohlene_wundversorgung_kohaesive_fixierbinde", label = "Kohäsive Fixierbinde", orderIndex = 29),
                CheckItemDefinition(id = "empfohlene_wundversorgung_kohaesive_fixierbinde_freitext", label = "Freitext", orderIndex = 30, includesFreeText = true),
                CheckItemDefinition(id = "empfohlene_wundversorgung_kompressionsverband_system", label = "Kompressionsverband / System", orderIndex = 31),
                CheckItemDefinition(id = "empfohlene_wundversorgung_kompressionsverband_system_freitext", label = "Freitext", orderIndex = 32, includesFreeText = true),
                CheckItemDefinition(id = "empfohlene_wundversorgung_wechselintervall", label = "Wechselintervall", orderIndex = 33, includesFreeText = true),
                CheckItemDefinition(id = "empfohlene_wundversorgung_hinweis_bedarf", label = "+ bei Bedarf", orderIndex = 34, isSectionLabel = true),
                CheckItemDefinition(id = "empfohlene_wundversorgung_hinweis_abklaerung", label = "Generell: bei akuter Verschlechterung sofort ärztliche Abklärung", orderIndex = 35, isSectionLabel = true),
            ),
        ),
        BlockDefinition(
            id = "ziel",
            title = "Ziel",
            orderIndex = 23,
            items = listOf(
                CheckItemDefinition(id = "ziel_sauberes_wundmilieu", label = "Sauberes Wundmilieu", orderIndex = 1),
                CheckItemDefinition(id = "ziel_infektionsprophylaxe", label = "Infektionsprophylaxe", orderIndex = 2),
                CheckItemDefinition(id = "ziel_abpolsterung", label = "Abpolsterung", orderIndex = 3),
                CheckItemDefinition(id = "ziel_schmerzreduktion", label = "Schmerzreduktion", orderIndex = 4),
                CheckItemDefinition(
                    id = "ziel_angepasstes_exsudatmanagement",
                    label = "Angepasstes Exsudatmanagement",
                    orderIndex = 5,
                ),
                CheckItemDefinition(id = "ziel_stabile_wundverhaeltnisse", label = "Stabile Wundverhältnisse", orderIndex = 6),
                CheckItemDefinition(id = "ziel_abheilung", label = "Abheilung", orderIndex = 7),
                CheckItemDefinition(id = "ziel_geruchsreduzierung", label = "Geruchsreduzierung", orderIndex = 8),
                CheckItemDefinition(id = "ziel_einfache_durchfuehrung", label = "Einfache Durchführung", orderIndex = 9),
                CheckItemDefinition(id = "ziel_wundrandschutz", label = "Wundrandschutz", orderIndex = 10),
                CheckItemDefinition(
                    id = "ziel_aufbruch_vorhandenes_material",
                    label = "Aufbruch des vorhandenen Materials",
                    orderIndex = 11,
                ),
                CheckItemDefinition(
                    id = "ziel_selbstversorgung_foerdern",
                    label = "Selbstversorgung der Wunde durch Patient/Angehörige unterstützen/fördern",
                    orderIndex = 12,
                ),
            ),
        ),
        BlockDefinition(
            id = "kopie_nachrichtlich_an",
            title = "Kopie nachrichtlich an",
            orderIndex = 24,
            items = listOf(
                CheckItemDefinition(
                    id = "kopie_nachrichtlich_an_arzt",
                    label = "Ärztin / Arzt",
                    orderIndex = 1,
                    includesFreeText = true,
                ),
                CheckItemDefinition(
                    id = "kopie_nachrichtlich_an_pflege",
                    label = "Pflege",
                    orderIndex = 2,
                    includesFreeText = true,
                ),
                CheckItemDefinition(
                    id = "kopie_nachrichtlich_an_patient",
                    label = "Patient",
                    orderIndex = 3,
                    includesFreeText = true,
                ),
                CheckItemDefinition(
                    id = "kopie_nachrichtlich_an_sonstige",
                    label = "Sonstige",
                    orderIndex = 4,
                    includesFreeText = true,
                ),
            ),
        ),
        BlockDefinition(
            id = "naechster_termin",
            title = "Nächster Termin",
            orderIndex = 25,
            items = emptyList(),
        ),
    )

    /**
     * Scans the blocks in order, comparing ids with exact, case-sensitive String equality. Only
     * block ids match, not item ids. For example, findBlock("fistel_tasche") returns the tenth
     * block, while findBlock("fistel_tasche_ja") and findBlock("Fistel_Tasche") both return null.
     * An empty or unknown id also yields null, so callers have to handle the nullable result. If
     * two blocks ever shared an id, the one earlier in the list would be returned.
     */
    fun findBlock(blockDefinitionId: String): BlockDefinition? {
        // firstOrNull stops at the first match, so the number of comparisons equals the block's
        // position. For example, naechster_termin, the last block, needs 25 comparisons, and an
        // unknown id checks all 25 before returning null.
        return blocks.firstOrNull { it.id == blockDefinitionId }
    }
}
