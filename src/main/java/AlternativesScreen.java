import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class AlternativesScreen extends BaseScreen implements Callback, CommandListener {
    public boolean ready = true;
    private static int actionState;
    private CommandListener commandListener = null;
    public boolean compact = false;
    private boolean hasHidden = false;

    static {
        AlternativesScreen.actionState = 0;
    }

    public final void decrementSelection(final int n) {
        super.lastFocus--;
    }

    public final void onSelect(final int n, final BoardRow item) {
        if (n == 0) {
            BoardRow.showCloseTime = true;
            this.hasHidden = false;
        }
        super.lastFocus = n;
        BoardRow previous = null;
        if (n > 0) {
            previous = BaseScreen.rounds[n - 1];
        }
        if (previous != null && item.objectNumber == previous.objectNumber) {
            if (item.objectNumber != previous.objectNumber) {
                item.variant = 2;
                BoardRow.showCloseTime = false;
            }
        }
        else {
            item.variant = 1;
        }
        if (item.hasSubtitle) {
            this.hasHidden = true;
        }
        if (item instanceof TipRow) {
            final TipRow tipRow;
            if (TipRow.compactLayout) {
                (tipRow = (TipRow)item).isLive = false;
                tipRow.isFinished = false;
                if (n == 0) {
                    tipRow.isLive = true;
                    tipRow.isFinished = true;
                }
                else {
                    if (!item.closeDate.equals(previous.closeDate)) {
                        tipRow.isLive = true;
                    }
                    if (!item.closeTime.equals(previous.closeTime)) {
                        tipRow.isFinished = true;
                    }
                }
            }
        }
        if (!item.hasSubtitle) {
            this.repaint();
        }
    }

    public final void paint(final Graphics graphics) {
        int n = 0;
        super.paint(graphics);
        if (BaseScreen.rounds[0] != null) {
            if (this.compact) {
                super.offsetY = ((TipRow)BaseScreen.rounds[0]).paintLabelBarWide(graphics, BaseScreen.titleHeight);
            }
            else {
                super.offsetY = BaseScreen.rounds[0].drawHeaderRow(graphics, BaseScreen.titleHeight, this.hasHidden);
            }
            TipRow.compactLayout = this.compact;
        }
        final int contentY = this.getContentY();
        final int n2 = this.getHeight() - contentY;
        int n3 = 6;
        if (super.lastFocus > -1 && super.focusIndex > -1) {
            if (BaseScreen.rounds[super.focusIndex] == null) {
                super.focusIndex = 0;
                super.scrollY = 0;
            }
            if ((super.focusIndex == 0 && super.lastFocus > -1) || !BaseScreen.rounds[super.focusIndex].isActive()) {
                // Move the focus past inactive rows, downwards first, then upwards
                while (!BaseScreen.rounds[super.focusIndex].isActive()) {
                    final int focusIndex = super.focusIndex;
                    this.handleGameAction(n3);
                    if (super.focusIndex == focusIndex) {
                        n3 = 1;
                        continue;
                    }
                    if (super.focusIndex < 0) {
                        super.focusIndex = -1;
                        BaseScreen.focusedIndex = 1;
                        super.scrollY = 0;
                        break;
                    }
                }
                if (super.focusIndex >= 0) {
                    AlternativesScreen.actionState = BaseScreen.rounds[super.focusIndex].wrapIndex(AlternativesScreen.actionState);
                }
            }
        }
        super.scrollbar.setPageCount(super.lastFocus + 1);
        super.scrollbar.setPosition(super.focusIndex);
        final int n4 = this.getHeight() - this.getContentY() - BaseScreen.bottomMargin;
        super.scrollbar.paint(graphics, this.getContentY(), n4, this.getWidth());
        int n5 = super.scrollY;
        int focusIndex2 = super.focusIndex;
        for (int n6 = super.focusIndex - 1; n6 >= 0 && n5 >= 0; --n6) {
            n5 -= BaseScreen.rounds[n6].getRowHeight();
            focusIndex2 = n6;
        }
        int n7 = n5 + contentY;
        graphics.setClip(0, contentY, this.getWidth(), n2);
        if (focusIndex2 < 0) {
            focusIndex2 = 0;
        }
        final int height = this.getHeight();
        int n8 = 1;
        for (int n9 = focusIndex2; n9 <= super.lastFocus && n8 != 0; ++n9) {
            final BoardRow item = BaseScreen.rounds[n9];
            if (n7 > 0) {
                if (n7 > height - 0) {
                    n8 = 0;
                }
                else {
                    GraphicsResources.setTextColor(graphics, 16777215);
                    if (item.variant != 0 && !this.compact) {
                        n7 = item.drawDetails(graphics, n7);
                    }
                    if (item.state != 1 && !item.isLocked()) {
                        n7 = item.drawRow(graphics, n9 == super.focusIndex, n7, AlternativesScreen.actionState);
                    }
                }
            }
            else {
                n7 += item.getRowHeight();
            }
        }
        final int n10 = this.getContentWidth() / 2;
        GraphicsResources.setTextColor(graphics, 16777215);
        if (!this.ready) {
            GraphicsResources.font.drawTextAligned(graphics, "Spelobjekt", n10, n7, 1);
            GraphicsResources.font.drawTextAligned(graphics, "laddas", n10, n7 + BaseScreen2.padding, 1);
        }
        else if (super.lastFocus == -1) {
            GraphicsResources.font.drawTextAligned(graphics, "Du har inte valt n\u00e5got", n10, n7, 1);
            GraphicsResources.font.drawTextAligned(graphics, "spelobjekt i spelprogrammet,", n10, n7 + BaseScreen2.padding, 1);
            GraphicsResources.font.drawTextAligned(graphics, "g\u00e5 till fliken \"Spelprog.\"", n10, n7 + BaseScreen2.padding * 2, 1);
        }
    }

    public final void reset() {
        this.refresh();
        super.lastFocus = -1;
        super.focusIndex = 0;
        for (int i = 0; i < BaseScreen.rounds.length; ++i) {
            BaseScreen.rounds[i] = null;
        }
    }

    public final void refresh() {
        if (super.focusIndex > 0) {
            super.focusIndex = 0;
            super.scrollY = 0;
        }
        AlternativesScreen.actionState = 0;
        super.scrollbar.reset();
    }

    public final void onResult(final Object o, final boolean b) {
        this.repaint();
    }

    public final void show(final BaseScreen baseScreen, final boolean b, final boolean b2) {
        super.show(baseScreen, b, b2);
        if (MixenController.extendedMode) {
            NotificationManager.getInstance().send();
        }
        if (this.commandListener != null) {
            super.setCommandListener(this.commandListener);
        }
        this.addCommand(CouponScreen.couponCommand);
    }

    public final void hideNotify() {
        this.addCommand(CouponScreen.couponCommand);
    }

    public final void setCommandListener(final CommandListener commandListener) {
        super.setCommandListener(this.commandListener = commandListener);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (this.commandListener != null) {
            this.commandListener.commandAction(command, displayable);
        }
    }

    public final void handleGameAction(final int n) {
        if (n == 1 || n == 6) {
            if (super.lastFocus == -1 && n == 6) {
                return;
            }
            int n2 = super.focusIndex;
            if (n == 1) {
                if (--n2 < 0) {
                    if (PaymentScreen.screenWidth <= 130 && BaseScreen.rounds[0].isActive()) {
                        super.focusIndex = 0;
                    }
                    else {
                        BaseScreen.focusedIndex = super.screenId;
                        super.focusIndex = -1;
                    }
                    super.scrollY = 0;
                }
                else {
                    super.focusIndex = n2;
                    super.scrollY -= BaseScreen.rounds[super.focusIndex].getRowHeight();
                    if (super.scrollY < 0) {
                        super.scrollY = 0;
                    }
                }
            }
            else if (n == 6) {
                ++n2;
                BaseScreen.focusedIndex = -1;
                if (super.focusIndex < 0) {
                    super.focusIndex = 0;
                    super.scrollY = 0;
                }
                else {
                    if (n2 > super.lastFocus) {
                        this.repaint();
                        return;
                    }
                    final int rowHeight = BaseScreen.rounds[super.focusIndex].getRowHeight();
                    super.focusIndex = n2;
                    int n3;
                    if ((n3 = this.getHeight() - BaseScreen.rounds[super.focusIndex].getRowHeight() - this.getContentY() - BaseScreen.bottomMargin) < 0) {
                        n3 = 0;
                    }
                    super.scrollY += rowHeight;
                    if (super.scrollY > n3) {
                        super.scrollY = n3;
                    }
                }
            }
            if (super.focusIndex > -1) {
                final BoardRow item = BaseScreen.rounds[super.focusIndex];
                if (!BaseScreen.rounds[super.focusIndex].isActive()) {
                    this.handleGameAction(n);
                    return;
                }
                int n4;
                if ((n4 = item.selectedOption) == -1) {
                    n4 = BaseScreen.rounds[super.focusIndex].wrapIndex(AlternativesScreen.actionState);
                }
                AlternativesScreen.actionState = n4;
            }
            this.repaint();
        }
        else if (n == 5) {
            if (super.focusIndex >= 0) {
                BoardRow item;
                if ((item = BaseScreen.rounds[super.focusIndex]) != null) {
                    AlternativesScreen.actionState = item.nextIndex(AlternativesScreen.actionState);
                }
                this.repaint();
            }
            else if (BaseScreen.focusedIndex < BaseScreen.columns - 1) {
                ++BaseScreen.focusedIndex;
                this.repaint();
            }
        }
        else if (n == 2) {
            if (super.focusIndex >= 0) {
                BoardRow item;
                if ((item = BaseScreen.rounds[super.focusIndex]) != null) {
                    AlternativesScreen.actionState = item.previousIndex(AlternativesScreen.actionState);
                }
                this.repaint();
            }
            else if (BaseScreen.focusedIndex > 0) {
                --BaseScreen.focusedIndex;
                this.repaint();
            }
        }
        else if (n == 8) {
            if (super.focusIndex < 0) {
                this.goBackTo(BaseScreen.focusedIndex);
                return;
            }
            if (super.lastFocus == -1) {
                return;
            }
            final BoardRow item = BaseScreen.rounds[super.focusIndex];
            AlternativesScreen.actionState = item.wrapIndex(AlternativesScreen.actionState);
            if (AlternativesScreen.actionState == 3) {
                BaseScreen.controller.setState(item.checksum, false);
            }
            else {
                this.activateItem(item);
            }
            this.repaint();
        }
    }

    private void activateItem(final BoardRow item) {
        if (item.selectedOption == AlternativesScreen.actionState) {
            BaseScreen.slip.removeSelection(item);
            return;
        }
        if (this.hasHidden) {
            BaseScreen.slip.reset();
        }
        if (!item.isFlagSet(AlternativesScreen.actionState)) {
            if (item instanceof OddsSelector || item instanceof AlternativeRow) {
                // Only one choice per object number: clear the other selected rows with the same object number
                for (int i = 0; i < BaseScreen.rounds.length && BaseScreen.rounds[i] != null; ++i) {
                    if (((BoardRow)BaseScreen.rounds[i]).objectNumber == item.objectNumber && BaseScreen.rounds[i].selectedOption >= 0) {
                        BaseScreen.rounds[i].selectedOption = -1;
                        BaseScreen.slip.removeSelection(BaseScreen.rounds[i]);
                    }
                }
            }
            item.selectedOption = AlternativesScreen.actionState;
            final String oddsText;
            if (!(oddsText = BaseScreen.slip.addSelection(item, BaseScreen.controller.getName())).equals("")) {
                item.selectedOption = -1;
                MessageScreen.getInstance().showMessage(BaseScreen2.display, this, oddsText, 2, null);
            }
        }
    }
}
