import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class BetSlipView extends AbstractBoardForm {

    public BetSlipView(final Display display, final Callback callback, final WagerInfo session) {
        super(display, callback, session);
        this.extraLines = new String[0];
        this.live = false;
    }

    @Override
    public void parseField(final XmlReader xmlReader) throws IOException {
        super.parseField(xmlReader);
        final int n = xmlReader.eventType;
        if (n == 2) {
            if (xmlReader.isTag("board")) {
                this.extraLines = new String[super.numSelects];
                return;
            }
            if (xmlReader.isTag("object")) {
                final int type = xmlReader.getIntAttribute("type");
                this.live = xmlReader.getIntAttribute("live") > 0;
                this.extraLines[super.selectIndex] = xmlReader.getAttribute("league_name");
                if (this.live) {
                    if (super.productInfo.indexOf(" (live)") < 0) {
                        super.productInfo = super.productInfo + " (live)";
                    }
                    this.boardNames[super.selectIndex] = xmlReader.getAttribute("event_name") + " (" + xmlReader.getAttribute("row_c");
                    if (type == 6 && this.boardNames[super.selectIndex].indexOf("hcp") < 0) {
                        this.boardNames[super.selectIndex] = this.boardNames[super.selectIndex] + " " + xmlReader.getAttribute("tp_n_s") + ":" + '\u00a0' + xmlReader.getAttribute("hcp") + ")";
                    } else {
                        this.boardNames[super.selectIndex] = this.boardNames[super.selectIndex] + ")";
                    }
                } else {
                    this.boardNames[super.selectIndex] = xmlReader.getAttribute("event_name") + " (" + xmlReader.getAttribute("tp_n_s");
                    if (type == 6) {
                        this.boardNames[super.selectIndex] = this.boardNames[super.selectIndex] + ":" + '\u00a0' + xmlReader.getAttribute("hcp") + ")";
                    } else {
                        this.boardNames[super.selectIndex] = this.boardNames[super.selectIndex] + ")";
                    }
                }
                this.boardTypes[super.selectIndex] = "";
                return;
            }
            if (xmlReader.isTag("selection")) {
                super.boardRows[super.selectIndex] = xmlReader.getAttribute("name");
                super.boardLabels[super.selectIndex] = xmlReader.getAttribute("odds");
                return;
            }
            if (xmlReader.isTag("outcome")) {
                final String name = xmlReader.getAttribute("name");
                this.boardTypes[super.selectIndex] = this.boardTypes[super.selectIndex] + "\n" + name;
            }
        }
    }

    public void drawContent(final Graphics graphics, final int rowCount, final boolean b) {
        int n = rowCount + 5;
        final int width = GraphicsResources.panelWidth - 5 - 5 - ScrollBar.barWidth;
        try {
            n += super.drawLabel(graphics, super.productInfo, 5, n, width, true);
            n += super.drawLabel(graphics, super.drawTime, 5, n, width, false);
            if (super.numSelects > 0) {
                n += super.drawSeparator(graphics, 5, n, width);
                for (int i = 0; i < super.numSelects; ++i) {
                    n += super.drawLabel(graphics, super.boardNames[i], 5, n, width, false);
                    final StringBuffer append2 = new StringBuffer().append(super.boardRows[i]).append(" ");
                    n += super.drawLabel(graphics, append2.append(super.boardLabels[i]).toString(), 5, n, width, false);
                    if (this.extraLines[i] != null) {
                        n += super.drawLabel(graphics, this.extraLines[i], 5, n, width, false);
                    }
                    n += 6;
                }
                n += super.drawLabel(graphics, new StringBuffer().append("Insats: ").append(AppUtils.formatKronor(super.betAmount)).toString(), 5, n, width, false);
                n += super.drawLabel(graphics, new StringBuffer().append("Totalt odds: ").append(AppUtils.groupThousands(AppUtils.centsToString(AppUtils.oddsProduct(super.boardLabels)))).toString(), 5, n, width, false);
                if (super.completedDraws) {
                    if (!super.totalWinAmount.equals("0.00")) {
                        GraphicsResources.setTextColor(graphics, 10);
                    }
                    if (super.winType == 2) {
                        n += super.drawLabel(graphics, new StringBuffer().append("\u00c5terbetalning: ").append(AppUtils.formatKronor(super.totalWinAmount)).toString(), 5, n, width, false);
                    } else {
                        n += super.drawLabel(graphics, new StringBuffer().append("Vinst: ").append(AppUtils.formatKronor(super.totalWinAmount)).toString(), 5, n, width, false);
                        GraphicsResources.setTextColor(graphics, 16777215);
                        n += super.drawSeparator(graphics, 5, n, width);
                        n += super.drawLabel(graphics, "R\u00e4tt rad:", 5, n, width, false);
                        for (int i = 0; i < super.boardNames.length; ++i) {
                            n += 6;
                            final StringBuffer append3 = new StringBuffer().append(super.boardNames[i]);
                            n += super.drawLabel(graphics, append3.append(super.boardTypes[i]).toString(), 5, n, width, false);
                        }
                    }
                } else {
                    n += super.drawLabel(graphics, "Vinst: Resultat ej fastst\u00e4llt", 5, n, width, false);
                }
            }
            n += 5;
            super.rowCount = n - rowCount;
        } catch (Exception ex) {
            MessageScreen.getInstance().showMessage(super.display, null, ex.toString(), 2, this.callback);
        }
    }

    private String[] extraLines;
    private boolean live;
}
