/**
 * Fills a scratch game's display data from a property file: the round, promo text, colours, symbol
 * ids, names and labels, the prize tiers with their summed prize count, and the base price. A
 * missing PrizePlanInfo property marks the game unavailable and stops before any array is built.
 * Tiers are kept as raw prize:count:total:n strings for PrizePlanScreen to split.
 */
public final class ScratchGameInfo {
    public String round;
    public String[] prizeTiers;
    public String prizeSummary;
    public int totalPrizeCount = 0;
    public String prizePlan;
    public int[] symbolIds;
    public String[] symbolNames;
    public String[] symbolLabels;
    public int[] colours;
    public String promoText = "";
    public String basePrice;
    public boolean available = true;

    public ScratchGameInfo(PropertyFile properties) {
        String colourPart = properties.getProperty("Colour");
        String defSymbolIdsPart = properties.getProperty("DefSymbols1");
        String defSymbolNamesPart = properties.getProperty("DefSymbols2");
        String defSymbolDescrPart = properties.getProperty("DefSymbols3");
        String prizePlanPart = properties.getProperty("PrizePlanInfo");
        properties.getProperty("Defs");
        properties.getProperty("Descs");
        String basePricesPart = properties.getProperty("BasePrices");
        this.promoText = properties.getProperty("PromoText1");
        properties.getProperty("validto");
        this.round = properties.getProperty("Omgang");
        if (prizePlanPart == null) {
            this.available = false;
            return;
        }
        if (colourPart != null) {
            // With k hyphens in the value, k - 1 hex colours are parsed in order and one more
            // token is consumed after them; a token that is not valid hex becomes black.
            this.colours = new int[StringUtils.countChar(colourPart, '-') - 1];
            DelimitedTokenizer tokenizer = new DelimitedTokenizer(colourPart, "-");
            for (int i = 0; i < this.colours.length; i++) {
                try {
                    this.colours[i] = Integer.parseInt(tokenizer.nextToken(true), 16);
                } catch (NumberFormatException e) {
                    this.colours[i] = 0x000000;
                }
            }
            tokenizer.nextToken(true); // skip the last one
        } else {
            // default colours
            this.colours = new int[3];
            this.colours[0] = 0x00ff0000;
            this.colours[1] = 0x0000ff00;
            this.colours[2] = 0x000000ff;
        }
        // Each symbol array is sized as its comma count plus one, so "1,2,3" gives three entries,
        // filled in token order.
        this.symbolIds = new int[1 + StringUtils.countChar(defSymbolIdsPart, ',')];
        DelimitedTokenizer symbolIdsTokenizer = new DelimitedTokenizer(defSymbolIdsPart, ",");
        for (int i = 0; symbolIdsTokenizer.hasMoreTokens(); ) {
            this.symbolIds[i++] = Integer.parseInt(symbolIdsTokenizer.nextToken());
        }
        this.symbolNames = new String[1 + StringUtils.countChar(defSymbolNamesPart, ',')];
        DelimitedTokenizer symbolNamesTokenizer = new DelimitedTokenizer(defSymbolNamesPart, ",");
        for (int i = 0; symbolNamesTokenizer.hasMoreTokens(); ) {
            this.symbolNames[i++] = symbolNamesTokenizer.nextToken();
        }
        this.symbolLabels = new String[1 + StringUtils.countChar(defSymbolDescrPart, ',')];
        DelimitedTokenizer symbolLabelsTokenizer = new DelimitedTokenizer(defSymbolDescrPart, ",");
        for (int i = 0; symbolLabelsTokenizer.hasMoreTokens(); ) {
            this.symbolLabels[i++] = symbolLabelsTokenizer.nextToken();
        }
        // PrizePlanInfo is slash-separated: the first field is the plan, the next two are skipped,
        // the fourth holds the tiers and the fifth the summary.
        DelimitedTokenizer st = new DelimitedTokenizer(prizePlanPart, "/");
        this.prizePlan = st.nextToken();
        st.skipToken();
        st.skipToken();
        String tiersPart = st.nextToken();
        this.prizeSummary = st.nextToken();
        // Tiers.
        int index = StringUtils.countChar(tiersPart, ',');
        this.prizeTiers = new String[index + 1];
        st = new DelimitedTokenizer(tiersPart, ",");
        while (st.hasMoreTokens()) {
            String tier = st.nextToken();
            // The count is the field between the first and second colons.
            int i = tier.indexOf(':') + 1;
            int j = tier.indexOf(':', i);
            this.totalPrizeCount += Integer.parseInt(tier.substring(i, j));
            this.prizeTiers[index--] = tier;
        }
        // Only the first colon-separated field of BasePrices is kept.
        st = new DelimitedTokenizer(basePricesPart, ":");
        this.basePrice = st.nextToken();
    }
}
