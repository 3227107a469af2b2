package com.valrivio.library.widgets;

public final class R {
    public static final class drawable {
        public static final int ld_timepicker_down_btn = 2130837617;
        public static final int ld_timepicker_down_disabled = 2130837618;
        public static final int ld_timepicker_down_disabled_focused = 2130837619;
        public static final int ld_timepicker_down_normal = 2130837620;
        public static final int ld_timepicker_down_pressed = 2130837621;
        public static final int ld_timepicker_down_selected = 2130837622;
        public static final int ld_timepicker_input = 2130837623;
        public static final int ld_timepicker_input_disabled = 2130837624;
        public static final int ld_timepicker_input_normal = 2130837625;
        public static final int ld_timepicker_input_pressed = 2130837626;
        public static final int ld_timepicker_input_selected = 2130837627;
        public static final int ld_timepicker_up_btn = 2130837628;
        public static final int ld_timepicker_up_disabled = 2130837629;
        public static final int ld_timepicker_up_disabled_focused = 2130837630;
        public static final int ld_timepicker_up_normal = 2130837631;
        public static final int ld_timepicker_up_pressed = 2130837632;
        public static final int ld_timepicker_up_selected = 2130837633;
    }
    public static final class id {
        public static final int numberpickerbutton_decrement = 2131099770;
        public static final int numberpickerbutton_increment = 2131099768;
        public static final int timepicker_input = 2131099769;
    }
    public static final class layout {
        public static final int ld_number_picker = 2130903089;
    }
}
