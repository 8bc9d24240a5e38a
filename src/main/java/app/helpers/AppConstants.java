package app.helpers;

/**
 * Stored values of the log fields, and the ids of the store's products. Labels for display come
 * from DateFormatter.
 */
public abstract class AppConstants {

    public static final String[] BRISTOL_TYPE_NAMES = {
            "Type 1", "Type 2", "Type 3", "Type 4", "Type 5", "Type 6", "Type 7"};

    /**
     * Same order as AppUtils.getColourPalette, black last.
     */
    public static final String[] COLOUR_NAMES = {
            "Very Light Brown", "Light Brown", "Medium Brown", "Brown", "Dark Brown", "Green",
            "Yellow", "Orange", "Red", "Maroon", "Gray", "Black"};

    public static final String[] QUANTITY_LABELS = {"Small", "Medium", "Large"};

    // Index 0 is yes and index 1 is no.
    public static final String[] URGENCY_OPTIONS = {"Yes", "No"};
    public static final String[] BLOOD_OPTIONS = {"Yes", "No"};
    public static final String[] PAIN_OPTIONS = {"Yes", "No"};

    public static final String[] ALL_CONDITIONS = {
            "IBS", "Crohn's Disease", "Ulcerative Colitis", "Celiac Disease", "Diverticulitis",
            "Chronic Constipation", "Chronic Diarrhea", "Hemorrhoids", "Lactose Intolerance",
            "GERD"};

    public static final String[] SUBSCRIPTION_SKUS = {
            "sub_1_month", "sub_3_months", "sub_6_months", "sub_12_months",
            "sub_1_month_trial", "sub_3_months_trial", "sub_6_months_trial", "sub_12_months_trial",
            "sub_1_month_2020", "sub_3_months_2020", "sub_6_months_2020", "sub_12_months_2020",
            "sub_1_month_2021", "sub_3_months_2021", "sub_6_months_2021", "sub_12_months_2021"};

    public static final String[] productId = SUBSCRIPTION_SKUS;

    // Placeholder: the store's real key is not part of this source.
    public static final String publicKey = "";
}
