/*
 * Builds a registry of screen widgets (labels, buttons, check boxes, text fields, selectors,
 * pictures, text panels and step counters) and stores each one in a Hashtable under a fixed
 * Integer key. The constructor fills the table once through initItems, and other code then reaches
 * a widget by number through getItem. updateItems is the resize pass: it clears the size of every
 * stored widget to -1 by -1, re-applies explicit widths from ScreenLayout to chosen keys, and
 * passes the wide text width to two forms and to the targets of a hint list held by GameCanvas.
 * addItem adds widgets at run time under keys drawn from a static counter.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.TextField;

import Main.GameCanvas;
import Main.Resources;

public final class ItemTable {
    /**
     * Key given to the next widget passed to addItem; it is advanced after each use. Because it is
     * static, every ItemTable instance draws from the same counter. It starts at 164, past every
     * built-in key below 250, the highest of which is 162.
     */
    private static int nextKey = 164;
    private static int limitKey = 200;

    /**
     * Captions for the six selectors that initItems creates at keys 68 to 73, taken in array
     * order. The array is filled when the class is first initialized, so Resources.texts must
     * already be loaded by then. Its last entry is text 100, placed after texts 101 to 105.
     */
    public static String[] labels =
            {
                    Resources.texts[101],
                    Resources.texts[102],
                    Resources.texts[103],
                    Resources.texts[104],
                    Resources.texts[105],
                    Resources.texts[100]
            };
    /**
     * Maps Integer keys to Item widgets. The key space has gaps (2, 30, 40, 45, 54 and others are
     * never filled), and getItem returns null for any of them.
     */
    private Hashtable items;

    public ItemTable() {
        items = new Hashtable();
        // Every built-in widget is created here, so the table is complete before the constructor
        // returns.
        initItems();
    }

    /**
     * Initialize Items
     */
    private void initItems() {
        // One try block covers the whole build, so an exception at any step skips every later put,
        // and getItem then returns null for the keys that were skipped.
        try {
            Item item;
            SelectorItem selector;
            ImageItem imageItem;
            ButtonItem buttonItem;
            Button button;
            StepCounter stepCounter;
            TextFormItem textField;

            /*
             * Items
             */
            //index 5
            item = new PictureItem(null, Resources.background);
            // Cleared after construction, so this picture starts out not selectable.
            item.selectable = false;
            // Keys are put in no numeric order, which does not matter for Hashtable lookup. Every
            // key used in this method is distinct, so no put replaces an earlier widget.
            items.put(new Integer(5), item);
            //index 0
            item = new LabelItem(Resources.texts[186]);
            items.put(new Integer(0), item);
            //index 1
            CheckItem checkBox = new CheckItem(Resources.texts[187]);
            // Passes two integers to the check box; their meaning lives in CheckItem.
            checkBox.setValues(192, 193);
            items.put(new Integer(1), checkBox);
            //index 3
            button = new Button(Resources.texts[188], 190);
            items.put(new Integer(3), button);
            //index 4
            button = new Button(Resources.texts[191], 194);
            items.put(new Integer(4), button);

            //index 6
            item = new PictureItem(null, Resources.images[18]);
            item.selectable = false;
            items.put(new Integer(6), item);

            //index 7
            item = new TextFieldItem(Resources.texts[8], "", 13, TextField.ANY, 3, 20, 1);
            items.put(new Integer(7), item);
            //index 8
            item = new TextFieldItem(Resources.texts[9], "", 13, TextField.PASSWORD, 5, 20, 1);
            items.put(new Integer(8), item);
            //index 9
            checkBox = new CheckItem(Resources.texts[10]);
            checkBox.setValues(147, 146);
            // Set directly so this check box starts checked. Key 18 below leaves checked at the
            // constructor's value.
            checkBox.checked=true;
            items.put(new Integer(9), checkBox);
            //index 10
            button = new Button(Resources.texts[12], 19);
            // Keys 10 and 14 share caption text 12 but are built with different integers (19 and
            // 16), so they are separate buttons that look alike.
            items.put(new Integer(10), button);
            //index 11
            button = new Button(Resources.texts[14], 14);
            items.put(new Integer(11), button);
            //index 12
            button = new Button(Resources.texts[13], 9);
            items.put(new Integer(12), button);
            //index 13
            button = new Button(Resources.texts[11], 18);
            items.put(new Integer(13), button);
            //index 14
            button = new Button(Resources.texts[12], 16);
            items.put(new Integer(14), button);
            //index 15
            button = new Button(Resources.texts[32], 31);
            items.put(new Integer(15), button);
            //index 16
            button = new Button(Resources.texts[44], 36);
            items.put(new Integer(16), button);
            //index 17
            item = new LabelItem("", ScreenLayout.screenWidth - ScreenLayout.padding);
            items.put(new Integer(17), item);
            //index 18
            checkBox = new CheckItem(Resources.texts[45]);
            items.put(new Integer(18), checkBox);

            //index 19
            button = new Button(Resources.texts[47], 120);
            items.put(new Integer(19), button);

            //index 250
            item = new LabelItem();
            items.put(new Integer(250), item);
            //index 251
            item = new TextFieldItem(null, "", 4, 5, ScreenLayout.textWidth, 1);
            // Built without a caption, unlike key 7, which uses the same class with a caption as
            // its first argument.
            items.put(new Integer(251), item);
            //index 252
            button = new Button(Resources.texts[192], 185);
            items.put(new Integer(252), button);

            //index 20
            item = new LabelItem(Resources.texts[56]);
            items.put(new Integer(20), item);
            //index 21
            LabelItem label = new LabelItem(Resources.texts[56] + " " + 0);
            // The highlight is cleared on this label only, not on key 20.
            label.clearHighlight();
            items.put(new Integer(21), label);
            //index 22
            button = new Button(Resources.texts[207], 52);
            items.put(new Integer(22), button);
            //index 23
            String spinnerTitle = "Sex";
            selector = new SelectorItem(spinnerTitle);
            selector.addItem(0, Resources.texts[180], Resources.images[69], -1);
            selector.addItem(1, Resources.texts[181], Resources.images[70], -1);
            selector.addItem(2, Resources.texts[182], Resources.images[71], -1);
            // Selects value 0, the option with text 180, so the selector has a starting choice.
            selector.selectByValue(0);
            items.put(new Integer(23), selector);
            //index 24
            selector = new SelectorItem(spinnerTitle);
            selector.addItem(0, Resources.texts[180], Resources.images[69], -1);
            selector.addItem(1, Resources.texts[181], Resources.images[70], -1);
            selector.addItem(2, Resources.texts[182], Resources.images[71], -1);
            selector.selectByValue(0);
            // The only difference between key 24 and key 23: this copy is not selectable.
            selector.selectable = false;
            items.put(new Integer(24), selector);

            //index 25
            imageItem = new ImageItem("", Resources.images[75]);
            imageItem.selectable = false;
            items.put(new Integer(25), imageItem);

            //index 26
            item = new LabelItem();
            item.selectable = false;
            items.put(new Integer(26), item);
            //index 27
            item = new LabelItem(Resources.texts[210]);
            items.put(new Integer(27), item);

            //index 28
            item = new TextFormItem(Resources.texts[48]);
            items.put(new Integer(28), item);
            //index 29
            item = new TextFormItem(Resources.texts[49]);
            items.put(new Integer(29), item);
            //index 31
            item = new TextFormItem(null, null,
                    Resources.texts[66], 64, TextField.EMAILADDR, ScreenLayout.textWidth, 0);
            items.put(new Integer(31), item);
            //index 32
            item = new TextFormItem(null, null,
                    Resources.texts[210], 36, TextField.ANY, ScreenLayout.textWidth, 0);
            items.put(new Integer(32), item);
            //index 33
            item = new LabelItem(Resources.texts[175]);
            items.put(new Integer(33), item);
            //index 34
            textField = new TextFormItem(null, "", Resources.texts[175], 13, TextField.PASSWORD, 5, 20, 1);
            items.put(new Integer(34), textField);
            //index 60
            item = new LabelItem(Resources.texts[119]);
            items.put(new Integer(60), item);
            //index 35
            textField = new TextFormItem(null, "", Resources.texts[119], 13, TextField.PASSWORD, 5, 20, 1);
            items.put(new Integer(35), textField);
            //index 36
            item = new DateField(Resources.texts[51]);
            items.put(new Integer(36), item);
            //index 37
            item = new PictureItem(null, Resources.images[15]);
            items.put(new Integer(37), item);

            //index 38
            TextPanel textPanel = new TextPanel(Resources.texts[60], "", ScreenLayout.wideTextWidth, ScreenLayout.contentH);
            items.put(new Integer(38), textPanel);

            //index 39
            button = new Button(Resources.texts[67], 40);
            items.put(new Integer(39), button);

            //index 41
            String buttonTitle = Resources.texts[163]
                    + (GameCanvas.votePrice == 0 ? "" : (" (" + GameCanvas.votePrice + GameCanvas.pluralForm(GameCanvas.votePrice, Resources.texts[57], Resources.texts[58], Resources.texts[59]) + ")"));
            buttonItem = new ButtonItem(buttonTitle, "", 180, Resources.images[44]);
            items.put(new Integer(41), buttonItem);
            //index 42
            buttonTitle = Resources.texts[164]
                    + (GameCanvas.votePrice == 0 ? "" : (" (" + GameCanvas.votePrice + GameCanvas.pluralForm(GameCanvas.votePrice, Resources.texts[57], Resources.texts[58], Resources.texts[59]) + ")"));
            buttonItem = new ButtonItem(buttonTitle, "", 181, Resources.images[45]);
            items.put(new Integer(42), buttonItem);
            //index 43
            item = new LabelItem(Resources.texts[48]);
            items.put(new Integer(43), item);
            //index 44
            item = new LabelItem(Resources.texts[49]);
            items.put(new Integer(44), item);
            //index 46
            item = new LabelItem(Resources.texts[66]);
            items.put(new Integer(46), item);
            //index 47
            item = new LabelItem(Resources.texts[51]);
            items.put(new Integer(47), item);
            //index 48
            item = new LabelItem(Resources.texts[60]);
            items.put(new Integer(48), item);
            //index 162
            item = new ButtonItem("", null, 70, null);
            items.put(new Integer(162), item);

            //index 253
            item = new Button2(Resources.texts[217], "", 196, Resources.images[75]);
            items.put(new Integer(253), item);

            //index 49
            imageItem = new ImageItem("", null);
            // Keys 49 and 50 are both image items with no image. Only 49 is marked not selectable.
            imageItem.selectable = false;
            items.put(new Integer(49), imageItem);
            //index 50
            imageItem = new ImageItem("", null);
            items.put(new Integer(50), imageItem);
            //index 51
            item = new LabelItem();
            items.put(new Integer(51), item);
            //index 52
            item = new LabelItem();
            items.put(new Integer(52), item);
            //index 53
            item = new LabelItem();
            items.put(new Integer(53), item);
            //index 55
            item = new LabelItem();
            items.put(new Integer(55), item);
            //index 56
            item = new LabelItem();
            items.put(new Integer(56), item);
            //index 57
            item = new LabelItem(null, ScreenLayout.wideTextWidth);
            items.put(new Integer(57), item);

            //index 58
            item = new PictureItem(null, Resources.images[15]);
            items.put(new Integer(58), item);
            //index 59
            item = new LabelItem("0");
            items.put(new Integer(59), item);
            //index 62
            item = new LabelItem(Resources.texts[96],ScreenLayout.wideTextWidth);
            item.selectable=true;
            items.put(new Integer(62), item);
            //index 63
            item = new LabelItem(Resources.texts[97],ScreenLayout.wideTextWidth);
            item.selectable=true;
            items.put(new Integer(63), item);
            //index 68
            for (int i = 0; i < labels.length; i++) {
                selector = new SelectorItem(labels[i]);
                // Options are added in value order 0, 2, 1, 3, each paired with image 35, 37, 36
                // or 38. The list order therefore differs from the numeric order of the values. No
                // value is preselected here, unlike keys 23, 24 and 158.
                selector.addItem(0, "", Resources.images[35], -1);
                selector.addItem(2, "", Resources.images[37], -1);
                selector.addItem(1, "", Resources.images[36], -1);
                selector.addItem(3, "", Resources.images[38], -1);
                items.put(new Integer(68 + i), selector);
            }
            //index 120
            item = new LabelItem(Resources.texts[76], ScreenLayout.wideTextWidth);
            // Set explicitly so this label starts selectable. Keys 62, 63, 123 and 126 get the
            // same treatment.
            item.selectable = true;
            items.put(new Integer(120), item);
            //index 121
            textPanel = new TextPanel(Resources.texts[76], "", ScreenLayout.wideTextWidth, ScreenLayout.textWidth);
            // Reuses the caption of label 120, but its height is the text width rather than
            // contentH.
            items.put(new Integer(121), textPanel);
            //index 122
            button = new Button(Resources.texts[68], 47);
            items.put(new Integer(122), button);

            //index 123
            item = new LabelItem(Resources.texts[77], ScreenLayout.wideTextWidth);
            item.selectable = true;
            items.put(new Integer(123), item);
            //index 124
            item = new TextFieldItem(null, null,
                    64, TextField.EMAILADDR, ScreenLayout.wideTextWidth, 0);
            items.put(new Integer(124), item);

            //index 126
            item = new LabelItem(Resources.texts[78], ScreenLayout.wideTextWidth);
            item.selectable = true;
            items.put(new Integer(126), item);
            //index 127
            item = new TextFieldItem(null, null,
                    36, 3, ScreenLayout.wideTextWidth, 0);
            items.put(new Integer(127), item);
            //index 128
            textPanel = new TextPanel(Resources.texts[53],
                    null, ScreenLayout.wideTextWidth, ScreenLayout.contentH);
            // The panel is built with null content and its text is set afterwards, to text 46.
            textPanel.setText(Resources.texts[46]);
            items.put(new Integer(128), textPanel);
            //index 129
            button = new Button(Resources.texts[68], 49);
            items.put(new Integer(129), button);
            //index 130
            button = new Button(Resources.texts[87], 211);
            items.put(new Integer(130), button);
            //index 131
            item = new LabelItem(Resources.texts[21], ScreenLayout.wideTextWidth);
            items.put(new Integer(131), item);
            //index 132
            item = new LabelItem(Resources.texts[20], ScreenLayout.wideTextWidth);
            items.put(new Integer(132), item);
            //index 133
            textField = new TextFormItem(null, "", Resources.texts[21],
                    64, TextField.ANY, 0, 32, 0);
            items.put(new Integer(133), textField);
            //index 134
            textField = new TextFormItem(null, "", Resources.texts[20],
                    64, TextField.ANY, 0, 32, 0);
            items.put(new Integer(134), textField);
            //index 135
            item = new LabelItem(Resources.texts[22], ScreenLayout.wideTextWidth);
            items.put(new Integer(135), item);
            //index 136
            textField = new TextFormItem(null, "", Resources.texts[22],
                    5, TextField.ANY, 0, 32, 0);
            items.put(new Integer(136), textField);

            //index 137
            item = new LabelItem(Resources.texts[157], ScreenLayout.wideTextWidth);
            items.put(new Integer(137), item);
            //index 138
            textField = new TextFormItem(null, "", Resources.texts[157],
                    4, TextField.DECIMAL, 0, 32, 0);
            items.put(new Integer(138), textField);

            // Keys 141 to 144 carry no index comment. 141 starts unchecked, 142 and 143 start
            // checked, and 144 keeps the constructor's value.
            CheckItem checkItem = new CheckItem(Resources.texts[143], ScreenLayout.wideTextWidth);
            checkItem.checked = false;
            items.put(new Integer(141), checkItem);

            checkItem = new CheckItem(Resources.texts[144], ScreenLayout.wideTextWidth);
            checkItem.checked = true;
            items.put(new Integer(142), checkItem);

            checkItem = new CheckItem(Resources.texts[145], ScreenLayout.wideTextWidth);
            checkItem.checked = true;
            items.put(new Integer(143), checkItem);

            checkItem = new CheckItem(Resources.texts[206], ScreenLayout.wideTextWidth);
            items.put(new Integer(144), checkItem);
            //index 145
            item = new TextPanel();
            items.put(new Integer(145), item);

            // Keys 146 and 159 share caption text 83 but are built with different integers (106
            // and 138).
            button = new Button(Resources.texts[83], 106);
            items.put(new Integer(146), button);
            //index 147
            button = new Button(Resources.texts[31], 108);
            items.put(new Integer(147), button);
            //index 148
            item = new LabelItem("", ScreenLayout.wideTextWidth);
            items.put(new Integer(148), item);
            //index 149
            item = new LabelItem(Resources.texts[151]);
            items.put(new Integer(149), item);
            //index 150
            item = new CheckItem(Resources.texts[153]);
            items.put(new Integer(150), item);
            //index 151
            item = new CheckItem(Resources.texts[154]);
            items.put(new Integer(151), item);
            //index 152
            item = new CheckItem(Resources.texts[155]);
            items.put(new Integer(152), item);
            //index 153
            textField = new TextFormItem(null, "", Resources.texts[8],
                    64, TextField.ANY, 0, 32, 0);
            items.put(new Integer(153), textField);
            //index 154
            stepCounter = new StepCounter(Resources.texts[160] + " " + Resources.texts[161],
                    0,
                    100,
                    1
                    , 0);
            items.put(new Integer(154), stepCounter);
            //index 155
            stepCounter = new StepCounter(Resources.texts[162],
                    3, 100,
                    1
                    , 35);
            items.put(new Integer(155), stepCounter);

            // Key 158 repeats the three options of keys 23 and 24 under caption text 180, with
            // value 0 preselected and explicitly marked selectable.
            selector = new SelectorItem(Resources.texts[180]);
            selector.addItem(0, Resources.texts[180], Resources.images[69], -1);
            selector.addItem(1, Resources.texts[181], Resources.images[70], -1);
            selector.addItem(2, Resources.texts[182], Resources.images[71], -1);
            selector.selectByValue(0);
            selector.selectable = true;
            items.put(new Integer(158), selector);

            button = new Button(Resources.texts[83], 138);
            items.put(new Integer(159), button);

            item = new LabelItem(Resources.texts[204]);
            // Key 254 is the last built-in widget. updateItems sets its width to the wide text
            // width.
            items.put(new Integer(254), item);

        } catch (Exception e) {
            new StringBuffer().append("=>\t initItems: ").append(e).toString();
        }
    }

    /**
     * Resets and re-applies widget sizes. Every stored widget is first set to -1 by -1, then
     * chosen keys get explicit sizes. This order is required: doing the reset second would wipe
     * out the explicit sizes.
     */
    public final void updateItems() {
        for (Enumeration enumeration = items.keys(); enumeration.hasMoreElements(); ) {
            Object key = enumeration.nextElement();
            if (items.get(key) != null) {
                ((Item) items.get(key)).setSize(-1, -1);
            }
        }
        // The explicit sizes are in their own try block. If any key here returns null, the
        // resulting exception stops every later line, including the form and hint updates, and the
        // stack trace is printed.
        try {
            getItem(0).setSize(ScreenLayout.wideTextWidth, -1);
            // Gives the text panel at key 38 the same width and height it was built with, since
            // the reset pass cleared both.
            getItem(38).setSize(ScreenLayout.wideTextWidth, ScreenLayout.contentH);
            getItem(144).setSize(ScreenLayout.wideTextWidth, -1);
            getItem(143).setSize(ScreenLayout.wideTextWidth, -1);
            getItem(141).setSize(ScreenLayout.wideTextWidth, -1);
            getItem(142).setSize(ScreenLayout.wideTextWidth, -1);
            getItem(155).setSize(ScreenLayout.wideTextWidth, -1);
            getItem(154).setSize(ScreenLayout.wideTextWidth, -1);

            getItem(148).setSize(ScreenLayout.wideTextWidth, -1);

            getItem(126).setSize(ScreenLayout.wideTextWidth, -1);

            // Restores the constructor width of label 17, which is the only widget here sized from
            // screenWidth and padding.
            getItem(17).setSize(ScreenLayout.screenWidth - ScreenLayout.padding, -1);

            // The button at key 122 gets the narrower text width, not the wide one.
            getItem(122).setSize(ScreenLayout.textWidth, -1);
            getItem(121).setSize(ScreenLayout.wideTextWidth, -1);
            getItem(254).setSize(ScreenLayout.wideTextWidth, -1);
            // Passes the wide text width and -1 to forms 18 and 12 through applyToItems, using the
            // shared GameCanvas instance.
            GameCanvas.getInstance().forms.getForm(18).applyToItems(ScreenLayout.wideTextWidth, -1);
            GameCanvas.getInstance().forms.getForm(12).applyToItems(ScreenLayout.wideTextWidth, -1);

            // Takes list 1 from the sections of GameCanvas. The loop starts at index 1, so element
            // 0 is skipped. Every later element must be a HintItem, or the cast throws and the
            // catch below ends the pass.
            Vector itemList = GameCanvas.getInstance().sections.getList(1);
            for (int i = 1; i < itemList.size(); i++) {
                ((HintItem) itemList.elementAt(i)).target.applyToItems(ScreenLayout
                        .wideTextWidth, -1);
            }
        } catch (Exception e) {
            new StringBuffer().append("=>\t updateItems: ").append(e).toString();
            e.printStackTrace();
        }
    }

    /**
     * Stores the widget under the current counter value and then advances the counter. The first
     * call uses key 164 and the next uses 165. The counter is never reset, so keys keep climbing
     * across calls and instances.
     */
    public final void addItem(int index, Item item) {
        items.put(new Integer(nextKey), item);
        nextKey++;
    }

    /**
     * Wraps the int in an Integer for the lookup. It returns null for a key that was never filled,
     * and it throws ClassCastException if the stored value is not an Item.
     */
    public final Item getItem(int key) {
        return (Item) (items.get(new Integer(key)));
    }
}
