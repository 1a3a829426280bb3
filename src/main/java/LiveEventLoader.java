import java.util.Vector;

import javax.microedition.lcdui.Display;

public final class LiveEventLoader implements ResponseHandler, Runnable
{
    private MixenController view;
    private Vector items;
    private BetRecord currentRound;
    private int loadState;
    public static String serverTime;
    public static String lastVersion;
    
    public LiveEventLoader() {
        this.items = new Vector();
        this.currentRound = null;
        this.loadState = -1;
        LiveEventLoader.lastVersion = "0";
    }
    
    public final void start4(final MixenController view) {
        this.view = view;
        this.loadState = 1;
        if (this.items == null || this.items.isEmpty() || MixenController.extendedMode) {
            String s = "";
            if (MixenController.extendedMode) {
                if (LiveEventLoader.lastVersion == "0") {
                    s = String.valueOf(s) + "<get_guide ver=\"1.0\"><guide_id>2132</guide_id></get_guide>";
                }
                s = String.valueOf(s) + "<get_midlet_livespel_lite ver=\"1.0\"><product_id>32</product_id><version>" + LiveEventLoader.lastVersion + "</version>" + "</get_midlet_livespel_lite>";
            }
            else {
                s = "<get_midlet_mixen_lite ver=\"1.0\"/>";
            }
            ServerGateway.getInstance().sendRequest(s, this);
            return;
        }
        new Thread(this).start();
    }
    
    public final void loadRound(final MixenController view, final int n, final Display display, final BaseScreen baseScreen, final boolean b) {
        this.view = view;
        this.loadState = 2;
        this.currentRound = this.findRound(n);
        if (this.currentRound == null) {
            view.handleCode(6);
            return;
        }
        if (view.currentScreen() == null) {
            baseScreen.show(null, true, true);
        }
        else if (!view.currentScreen().equals(baseScreen)) {
            baseScreen.show(null, true, true);
        }
        if (this.currentRound.entries != null && !this.currentRound.entries.isEmpty() && !b) {
            new Thread(this).start();
            return;
        }
        if (MixenController.extendedMode) {
            return;
        }
        if (GraphicsResources.checkNotLoading(display, baseScreen, true)) {
            String s;
            if (n == 1) {
                this.loadState = 3;
                s = "<get_midlet_mixen_events ver=\"1.0\"><product_id>32</product_id><type_id>1</type_id></get_midlet_mixen_events>";
            }
            else {
                s = "<get_midlet_mixen_event ver=\"1.0\"><product_id>32</product_id><round_id>" + n + "</round_id></get_midlet_mixen_event>";
            }
            ServerGateway.getInstance().sendRequest(s, this);
        }
    }
    
    @Override
    public final void run() {
        if (this.loadState == 3 || this.loadState == 2) {
            for (int i = 0; i < this.currentRound.entries.size(); ++i) {
                this.view.insertRow((BoardRow)this.currentRound.entries.elementAt(i), LiveEventLoader.serverTime);
            }
            this.view.handleCode(2);
            return;
        }
        if (this.loadState == 1) {
            for (int j = 0; j < this.items.size(); ++j) {
                final BetRecord betRecord = (BetRecord)this.items.elementAt(j);
                if (betRecord.entries != null) {
                    for (int k = 0; k < betRecord.entries.size(); ++k) {
                        ((BoardRow)betRecord.entries.elementAt(k)).selectedOption = -1;
                    }
                }
            }
            this.view.showList(this.items);
            this.view.handleCode(1);
        }
    }
    
    @Override
    public final void onResponse(final byte[] array) {
        if (this.loadState == 1) {
            this.parseList(array);
        }
        else if (this.loadState == 2 || this.loadState == 3) {
            this.parseEvents(array);
        }
        else {
            this.view.handleCode(4);
        }
    }
    
    @Override
    public final void onResult(final ErrorException ex) {
    }
    
    private void parseEvents(final byte[] array) {
        int n;
        String s;
        int n2;
        short n3;
        n = -1;
        final boolean extendedMode = MixenController.extendedMode;
        s = "";
        n2 = 0;
        n3 = 0;
        try {
            final XmlReader xmlReader = new XmlReader(array);
            while (xmlReader.next() != 1) {
                if (xmlReader.eventType != 2) {
                    continue;
                }
                if (xmlReader.isTag("svsxml")) {
                    if (LiveEventLoader.serverTime != null && !LiveEventLoader.serverTime.equals("")) {
                        continue;
                    }
                    LiveEventLoader.serverTime = xmlReader.getAttribute("time");
                }
                else if (xmlReader.isTag("result")) {
                    n = xmlReader.getIntAttribute("code");
                }
                else {
                    if (xmlReader.isTag("ev")) {
                        s = xmlReader.getAttribute("n");
                        n2 = xmlReader.getIntAttribute("r_id");
                        try {
                            n3 = (short)((short)xmlReader.getIntAttribute("rows") - 1);
                            continue;
                        }
                        catch (NumberFormatException ex) {
                            continue;
                        }
                    }
                    if (!xmlReader.isTag("b_det")) {
                        continue;
                    }
                    this.addDetail(new BetLine(xmlReader, extendedMode, n2, n3, s));
                }
            }
        }
        catch (Exception ex2) {
            n = -1;
        }
        if (n == 0) {
            this.view.handleCode(2);
        }
        else if (n == -2) {
            this.view.handleCode(7);
        }
        else if (n == 20004) {
            this.view.handleCode(5);
        }
        else {
            this.view.handleCode(4);
        }
    }
    
    public final void addDetail(final BetLine betLine) {
        if (this.currentRound.entries == null) {
            this.currentRound.entries = new Vector();
        }
        final Vector alternatives = betLine.alternatives;
        boolean b = false;
        if (betLine.typeId == 1) {
            TipRow tipRow;
            if ((tipRow = (TipRow)this.findItem(this.currentRound.entries, betLine.rId, betLine.rowId, 0)) == null) {
                tipRow = new TipRow();
                b = true;
            }
            tipRow.extraSpacing = 0;
            tipRow.index = betLine.typeId;
            tipRow.title = betLine.name;
            tipRow.checksum = betLine.rId;
            tipRow.objectNumber = betLine.rowId;
            tipRow.subtitle = betLine.typeName;
            tipRow.extraInfo = betLine.typeShortName;
            tipRow.kind = betLine.minValue;
            tipRow.column = betLine.maxValue;
            tipRow.size = betLine.category;
            tipRow.depth = betLine.multiplier;
            tipRow.closeTime = betLine.stopTime;
            tipRow.closeDate = betLine.stopDate;
            tipRow.setInfoText(betLine.comment);
            tipRow.bonusCount = betLine.sortOrder;
            tipRow.description = betLine.checksum;
            tipRow.hasSubtitle = betLine.isBet;
            tipRow.state = betLine.status;
            tipRow.closed = betLine.first;
            tipRow.resultKnown = betLine.issued;
            for (int i = 0; i < alternatives.size(); ++i) {
                final String string = alternatives.elementAt(i).toString();
                tipRow.picks[i] = this.getField(string, 2);
                tipRow.flags[i] = this.getField(string, 3).equals("1");
            }
            if (this.loadState == 2 && b) {
                final BetRecord round = this.findRound(1);
                if (round != null) {
                    final Vector entries = round.entries;
                    if (entries != null) {
                        for (int j = 0; j < entries.size(); ++j) {
                            final BoardRow boardRow = (BoardRow)entries.elementAt(j);
                            if (boardRow.checksum == tipRow.checksum) {
                                tipRow = (TipRow)boardRow;
                                break;
                            }
                        }
                    }
                }
            }
            else if (this.loadState == 3 && b) {
                for (int k = 0; k < this.items.size(); ++k) {
                    final BetRecord betRecord = (BetRecord)this.items.elementAt(k);
                    if (betRecord.entries != null) {
                        for (int l = 0; l < betRecord.entries.size(); ++l) {
                            final BoardRow boardRow2 = (BoardRow)betRecord.entries.elementAt(l);
                            if (boardRow2 instanceof TipRow && boardRow2.checksum == tipRow.checksum) {
                                tipRow = (TipRow)boardRow2;
                                tipRow.bonusCount = betLine.sortOrder;
                                break;
                            }
                        }
                    }
                }
            }
            this.view.insertRow(tipRow, LiveEventLoader.serverTime);
            if (b) {
                this.currentRound.entries.addElement(tipRow);
            }
        }
        else if (betLine.typeId == 2 || betLine.typeId == 3 || betLine.typeId == 5) {
            Vector[] array;
            if (betLine.typeId == 3) {
                array = this.splitByScore(alternatives);
            }
            else {
                array = new Vector[] { new Vector(), new Vector(), new Vector() };
                for (int n = 0; n < alternatives.size(); ++n) {
                    final String string2 = alternatives.elementAt(n).toString();
                    this.getField(string2, 0);
                    array[n % 3].addElement(string2);
                }
            }
            // pick the longest of the three outcome columns
            int size = array[0].size();
            int n2 = 0;
            if (size < array[1].size()) {
                size = array[1].size();
                n2 = 1;
            }
            if (size < array[2].size()) {
                size = array[2].size();
                n2 = 2;
            }
            int length = size;
            if (array.length > 3) {
                length += array[3].size();
            }
            for (int n3 = 0; n3 < length; ++n3) {
                b = false;
                if (array[n2] != null && n3 < array[n2].size()) {
                    final int intValue;
                    OddsSelector oddsSelector;
                    if ((oddsSelector = (OddsSelector)this.findItem(this.currentRound.entries, betLine.rId, betLine.rowId, intValue = Integer.parseInt(this.getField(array[n2].elementAt(n3).toString(), 0)))) == null) {
                        oddsSelector = new OddsSelector();
                        b = true;
                    }
                    oddsSelector.extraSpacing = intValue;
                    oddsSelector.index = betLine.typeId;
                    oddsSelector.title = betLine.name;
                    oddsSelector.checksum = betLine.rId;
                    oddsSelector.objectNumber = betLine.rowId;
                    oddsSelector.subtitle = betLine.typeName;
                    oddsSelector.extraInfo = betLine.typeShortName;
                    oddsSelector.kind = betLine.minValue;
                    oddsSelector.column = betLine.maxValue;
                    oddsSelector.size = betLine.category;
                    oddsSelector.depth = betLine.multiplier;
                    oddsSelector.closeTime = betLine.stopTime;
                    oddsSelector.closeDate = betLine.stopDate;
                    oddsSelector.description = betLine.checksum;
                    oddsSelector.hasSubtitle = betLine.isBet;
                    oddsSelector.state = betLine.status;
                    oddsSelector.closed = betLine.first;
                    oddsSelector.resultKnown = betLine.issued;
                    if (n3 == 0 || betLine.isBet) {
                        oddsSelector.setInfoText(betLine.comment);
                    }
                    for (int n4 = 0; n4 < 3; ++n4) {
                        if (array[n4] != null) {
                            if (n3 < array[n4].size()) {
                                final String string3 = array[n4].elementAt(n3).toString();
                                oddsSelector.values[n4] = Integer.parseInt(this.getField(string3, 0));
                                oddsSelector.odds[n4] = this.getField(string3, 2);
                                oddsSelector.labels[n4] = this.getField(string3, 1);
                                oddsSelector.flags[n4] = this.getField(string3, 3).equals("1");
                            }
                        }
                    }
                    this.view.insertRow(oddsSelector, LiveEventLoader.serverTime);
                    if (b) {
                        this.currentRound.entries.addElement(oddsSelector);
                    }
                }
                else {
                    final String string4 = array[3].elementAt(n3 - array[n2].size()).toString();
                    final int intValue2;
                    AlternativeRow betRow2;
                    if ((betRow2 = (AlternativeRow)this.findItem(this.currentRound.entries, betLine.rId, betLine.rowId, intValue2 = Integer.parseInt(this.getField(string4, 0)))) == null) {
                        betRow2 = new AlternativeRow();
                        b = true;
                    }
                    betRow2.extraSpacing = intValue2;
                    betRow2.index = betLine.typeId;
                    betRow2.title = betLine.name;
                    betRow2.checksum = betLine.rId;
                    betRow2.objectNumber = betLine.rowId;
                    betRow2.subtitle = betLine.typeName;
                    betRow2.extraInfo = betLine.typeShortName;
                    betRow2.kind = betLine.minValue;
                    betRow2.column = betLine.maxValue;
                    betRow2.size = betLine.category;
                    betRow2.depth = betLine.multiplier;
                    betRow2.closeTime = betLine.stopTime;
                    betRow2.closeDate = betLine.stopDate;
                    betRow2.description = betLine.checksum;
                    betRow2.hasSubtitle = betLine.isBet;
                    betRow2.state = betLine.status;
                    betRow2.closed = betLine.first;
                    betRow2.resultKnown = betLine.issued;
                    if (n3 == 0 || betLine.isBet) {
                        betRow2.setInfoText(betLine.comment);
                    }
                    betRow2.index2 = Integer.parseInt(this.getField(string4, 0));
                    betRow2.flags[0] = this.getField(string4, 3).equals("1");
                    betRow2.label = this.getField(string4, 1);
                    betRow2.value = this.getField(string4, 2);
                    this.view.insertRow(betRow2, LiveEventLoader.serverTime);
                    if (b) {
                        this.currentRound.entries.addElement(betRow2);
                    }
                }
            }
        }
        else {
            for (int n5 = 0; n5 < alternatives.size(); ++n5) {
                b = false;
                final int intValue3;
                AlternativeRow betRow3;
                if ((betRow3 = (AlternativeRow)this.findItem(this.currentRound.entries, betLine.rId, betLine.rowId, intValue3 = Integer.parseInt(this.getField(alternatives.elementAt(n5).toString(), 0)))) == null) {
                    betRow3 = new AlternativeRow();
                    b = true;
                }
                betRow3.extraSpacing = intValue3;
                betRow3.index = betLine.typeId;
                betRow3.title = betLine.name;
                betRow3.checksum = betLine.rId;
                betRow3.objectNumber = betLine.rowId;
                betRow3.subtitle = betLine.typeName;
                betRow3.extraInfo = betLine.typeShortName;
                betRow3.kind = betLine.minValue;
                betRow3.column = betLine.maxValue;
                betRow3.size = betLine.category;
                betRow3.depth = betLine.multiplier;
                betRow3.closeTime = betLine.stopTime;
                betRow3.closeDate = betLine.stopDate;
                if (n5 == 0 || betLine.isBet) {
                    betRow3.setInfoText(betLine.comment);
                }
                betRow3.index2 = Integer.parseInt(this.getField(alternatives.elementAt(n5).toString(), 0));
                betRow3.flags[0] = this.getField(alternatives.elementAt(n5).toString(), 3).equals("1");
                betRow3.label = this.getField(alternatives.elementAt(n5).toString(), 1);
                betRow3.value = this.getField(alternatives.elementAt(n5).toString(), 2);
                betRow3.description = betLine.checksum;
                betRow3.hasSubtitle = betLine.isBet;
                betRow3.state = betLine.status;
                betRow3.closed = betLine.first;
                betRow3.resultKnown = betLine.issued;
                this.view.insertRow(betRow3, LiveEventLoader.serverTime);
                if (b) {
                    this.currentRound.entries.addElement(betRow3);
                }
            }
        }
    }
    
    public final void setHighlight(final int n, final boolean hasResult) {
        for (int i = 0; i < this.currentRound.entries.size(); ++i) {
            final BoardRow boardRow = (BoardRow)this.currentRound.entries.elementAt(i);
            if (boardRow.checksum == n) {
                boardRow.hasResult = hasResult;
                this.view.insertRow(boardRow, LiveEventLoader.serverTime);
            }
        }
    }
    
    private BoardRow findItem(final Vector vector, final int n, final int n2, final int n3) {
        for (int i = 0; i < vector.size(); ++i) {
            final BoardRow boardRow = (BoardRow)vector.elementAt(i);
            if (boardRow.checksum == n && boardRow.objectNumber == n2 && boardRow.extraSpacing == n3) {
                return boardRow;
            }
        }
        return null;
    }
    
    private Vector[] splitByScore(final Vector vector) {
        final Vector[] array = { new Vector(), new Vector(), new Vector(), new Vector() };
        for (int i = 0; i < vector.size(); ++i) {
            final String string = vector.elementAt(i).toString();
            final String trim = this.getField(string, 1).trim();
            try {
                final int int1 = Integer.parseInt(trim.substring(0, trim.indexOf("-")));
                final int int2 = Integer.parseInt(trim.substring(trim.indexOf("-") + 1, trim.length()));
                if (int1 > int2) {
                    array[0].addElement(string);
                }
                else if (int1 == int2) {
                    array[1].addElement(string);
                }
                else {
                    array[2].addElement(string);
                }
            }
            catch (Exception ex) {
                array[3].addElement(string);
            }
        }
        return array;
    }
    
    private void parseList(final byte[] array) {
        int n = -1;
        try {
            final XmlReader xmlReader = new XmlReader(array);
            String s = "";
            String n2 = "";
            String substring = "";
            boolean b = true;
            String attribute2 = "0";
            final BetRecord allGames = new BetRecord();
            if (!MixenController.extendedMode) {
                allGames.name = "";
                allGames.text = "Alla 1X2-spel";
                allGames.index = 1;
                this.items.addElement(allGames);
                this.view.showList(this.items);
            }
            while (xmlReader.next() != 1) {
                if (xmlReader.eventType != 2) {
                    continue;
                }
                if (xmlReader.isTag("svsxml")) {
                    LiveEventLoader.serverTime = xmlReader.getAttribute("time");
                }
                if (xmlReader.isTag("result")) {
                    n = xmlReader.getIntAttribute("code");
                }
                else if (xmlReader.isTag("hot_evs")) {
                    if ((n2 = xmlReader.getAttribute("n")) == null) {
                        n2 = "Dagens Heta";
                    }
                }
                else if (xmlReader.isTag("sp")) {
                    s = "Välj sport/" + xmlReader.getAttribute("n");
                    if (!b) {
                        continue;
                    }
                    b = false;
                }
                else if (xmlReader.isTag("lg")) {
                    n2 = String.valueOf(s) + "/" + xmlReader.getAttribute("n");
                }
                else if (xmlReader.isTag("ev")) {
                    final BetRecord betRecord = new BetRecord();
                    if (MixenController.extendedMode) {
                        try {
                            final String attribute3;
                            final String substring2 = (attribute3 = xmlReader.getAttribute("m_st")).substring(0, attribute3.indexOf(" "));
                            if (!substring2.equals(substring)) {
                                String s2;
                                if (LiveEventLoader.serverTime.indexOf(substring2) >= 0) {
                                    s2 = "IDAG";
                                }
                                else {
                                    s2 = substring2;
                                }
                                n2 = "LIVESPEL " + s2;
                                substring = substring2;
                            }
                        }
                        catch (Exception ex) {}
                    }
                    betRecord.name = n2;
                    betRecord.text = xmlReader.getAttribute("n");
                    betRecord.index = xmlReader.getIntAttribute("r_id");
                    final short intAttribute;
                    if ((intAttribute = (short)xmlReader.getIntAttribute("status")) > 0) {
                        betRecord.status = intAttribute;
                    }
                    betRecord.details = xmlReader.getAttribute("m_st");
                    betRecord.amount = attribute2;
                    boolean b3 = true;
                    int size = this.items.size();
                    if (MixenController.extendedMode) {
                        for (int i = 0; i < this.items.size(); ++i) {
                            final BetRecord betRecord2 = (BetRecord)this.items.elementAt(i);
                            if (betRecord2.index == betRecord.index) {
                                b3 = false;
                                this.items.removeElementAt(i);
                                if (betRecord.status >= 3 && betRecord.status != 12) {
                                    break;
                                }
                                this.items.insertElementAt(betRecord, i);
                                break;
                            }
                            else if (betRecord.details.length() > 0 && betRecord2.details.length() > 0 && AppUtils.parseDate(betRecord.details).getTime() < AppUtils.parseDate(betRecord2.details).getTime() && size == this.items.size()) {
                                size = i;
                            }
                        }
                    }
                    if (b3 && (betRecord.status < 3 || betRecord.status == 12)) {
                        this.items.insertElementAt(betRecord, size);
                    }
                    this.view.showList(this.items);
                }
                else if (xmlReader.isTag("guide_text")) {
                    try {
                        final int intAttribute2 = xmlReader.getIntAttribute("type");
                        final String unwrap;
                        this.view.setTimeout(intAttribute2, Integer.parseInt((unwrap = xmlReader.getText().trim()).substring(unwrap.indexOf("#") + 1)));
                    }
                    catch (Exception ex2) {}
                }
                else {
                    if (!xmlReader.isTag("livespel_header")) {
                        continue;
                    }
                    attribute2 = xmlReader.getAttribute("v");
                    if (attribute2.equals(LiveEventLoader.lastVersion)) {
                        n = -2;
                        break;
                    }
                    LiveEventLoader.lastVersion = attribute2;
                }
            }
            this.items.trimToSize();
        }
        catch (Exception ex3) {
            n = -1;
        }
        if (n == 0) {
            this.view.handleCode(1);
        }
        else if (n == -2) {
            this.view.handleCode(7);
        }
        else if (n == 20004) {
            this.view.handleCode(5);
        }
        else {
            this.view.handleCode(4);
        }
    }
    
    // Returns the n-th ';'-separated field of s.
    private String getField(String s, final int n) {
        int count = 1;
        do {
            final int index = s.indexOf(";");
            if (n == 0 && index > 0) {
                return s.substring(0, index);
            }
            s = s.substring(index + 1);
        } while (++count <= n);
        final int index2;
        if ((index2 = s.indexOf(";")) > 0) {
            s = s.substring(0, index2);
        }
        return s;
    }
    
    private BetRecord findRound(final int n) {
        for (int i = 0; i < this.items.size(); ++i) {
            final BetRecord betRecord;
            if ((betRecord = (BetRecord)this.items.elementAt(i)).index == n) {
                return betRecord;
            }
        }
        return null;
    }
    
    static {
        LiveEventLoader.lastVersion = "0";
    }
}
