package com.bravotix.android.common;

public final class R {
  public static final class attr {
    public static int activeColor=0x7f010004;
    public static int activeRadius=0x7f01000c;
    public static int activeType=0x7f01000a;
    public static int centered=0x7f010007;
    public static int circleSeparation=0x7f01000b;
    public static int column_count=0x7f01000f;
    public static int column_count_landscape=0x7f010011;
    public static int column_count_portrait=0x7f010010;
    public static int fadeEnabled=0x7f010019;
    public static int fadeOut=0x7f010008;
    public static int grid_paddingBottom=0x7f010016;
    public static int grid_paddingLeft=0x7f010013;
    public static int grid_paddingRight=0x7f010014;
    public static int grid_paddingTop=0x7f010015;
    public static int heightratio=0x7f010017;
    public static int inactiveColor=0x7f010005;
    public static int inactiveType=0x7f010009;
    public static int internalLayout=0x7f010025;
    public static int internalMaxHeight=0x7f010022;
    public static int internalMaxWidth=0x7f010024;
    public static int internalMinHeight=0x7f010021;
    public static int internalMinWidth=0x7f010023;
    public static int isAutoLoadOnBottom=0x7f010002;
    public static int isDropDownStyle=0x7f010000;
    public static int isOnBottomStyle=0x7f010001;
    public static int item_margin=0x7f010012;
    public static int numberPickerStyle=0x7f01001c;
    public static int outlineColor=0x7f01001b;
    public static int outlineEnabled=0x7f01001a;
    public static int radius=0x7f010006;
    public static int selectionDivider=0x7f01001e;
    public static int selectionDividerHeight=0x7f01001f;
    public static int selectionDividersDistance=0x7f010020;
    public static int shape=0x7f01000d;
    public static int sidebuffer=0x7f010003;
    public static int solidColor=0x7f01001d;
    public static int style=0x7f010018;
    public static int svg_raw_resource=0x7f01000e;
    public static int virtualButtonPressedDrawable=0x7f010026;
  }
  public static final class array {
    public static int jazzy_effects=0x7f090000;
  }
  public static final class color {
    public static int drop_down_list_footer_font_color=0x7f050002;
    public static int drop_down_list_header_font_color=0x7f050000;
    public static int drop_down_list_header_second_font_color=0x7f050001;
  }
  public static final class dimen {
    public static int drop_down_list_footer_button_height=0x7f060006;
    public static int drop_down_list_footer_button_margin_left=0x7f060005;
    public static int drop_down_list_footer_progress_bar_height=0x7f060004;
    public static int drop_down_list_header_padding_bottom=0x7f060001;
    public static int drop_down_list_header_padding_top=0x7f060000;
    public static int drop_down_list_header_progress_bar_height=0x7f060003;
    public static int drop_down_list_header_release_min_distance=0x7f060002;
  }
  public static final class drawable {
    public static int drop_down_list_arrow=0x7f020017;
    public static int item_background_holo_dark=0x7f020043;
    public static int item_background_holo_light=0x7f020044;
    public static int item_divider_horizontal=0x7f020045;
    public static int item_divider_vertical=0x7f020046;
    public static int list_focused_holo=0x7f020057;
    public static int list_longpressed_holo=0x7f020058;
    public static int list_pressed_holo_dark=0x7f020059;
    public static int list_pressed_holo_light=0x7f02005a;
    public static int list_selector_background_transition_holo_dark=0x7f02005b;
    public static int list_selector_background_transition_holo_light=0x7f02005c;
    public static int list_selector_disabled_holo_dark=0x7f02005d;
    public static int list_selector_disabled_holo_light=0x7f02005e;
    public static int np_numberpicker_selection_divider=0x7f020069;
  }
  public static final class id {
    public static int accordion=0x7f070007;
    public static int circle=0x7f070004;
    public static int cubein=0x7f070008;
    public static int cubeout=0x7f070009;
    public static int drop_down_list_footer_button=0x7f07014d;
    public static int drop_down_list_footer_progress_bar=0x7f07014c;
    public static int drop_down_list_header_default_text=0x7f070151;
    public static int drop_down_list_header_default_text_layout=0x7f07014f;
    public static int drop_down_list_header_image=0x7f070150;
    public static int drop_down_list_header_progress_bar=0x7f07014e;
    public static int drop_down_list_header_second_text=0x7f070152;
    public static int fill=0x7f070002;
    public static int fliphorizontal=0x7f07000a;
    public static int flipvertical=0x7f07000b;
    public static int np__decrement=0x7f070001;
    public static int np__increment=0x7f070000;
    public static int np__numberpicker_input=0x7f0701ad;
    public static int rectangle=0x7f070005;
    public static int rotatedown=0x7f07000c;
    public static int rotateup=0x7f07000d;
    public static int stack=0x7f07000e;
    public static int standard=0x7f07000f;
    public static int stroke=0x7f070003;
    public static int svg=0x7f070006;
    public static int tablet=0x7f070010;
    public static int zoomin=0x7f070011;
    public static int zoomout=0x7f070012;
  }
  public static final class layout {
    public static int drop_down_list_footer=0x7f030036;
    public static int drop_down_list_header=0x7f030037;
    public static int number_picker_with_selector_wheel=0x7f03004e;
  }
  public static final class string {
    public static int drop_down_list_footer_default_text=0x7f080004;
    public static int drop_down_list_footer_loading_text=0x7f080005;
    public static int drop_down_list_footer_no_more_text=0x7f080006;
    public static int drop_down_list_header_default_text=0x7f080000;
    public static int drop_down_list_header_loading_text=0x7f080003;
    public static int drop_down_list_header_pull_text=0x7f080001;
    public static int drop_down_list_header_release_text=0x7f080002;
    public static int image_content=0x7f080007;
  }
  public static final class style {
    public static int NPWidget=0x7f0a0005;
    public static int NPWidget_Holo_Light_NumberPicker=0x7f0a0008;
    public static int NPWidget_Holo_NumberPicker=0x7f0a0007;
    public static int NPWidget_NumberPicker=0x7f0a0006;
    public static int drop_down_list_footer_font_style=0x7f0a0004;
    public static int drop_down_list_footer_progress_bar_style=0x7f0a0001;
    public static int drop_down_list_header_font_style=0x7f0a0002;
    public static int drop_down_list_header_progress_bar_style=0x7f0a0000;
    public static int drop_down_list_header_second_font_style=0x7f0a0003;
  }
  public static final class styleable {
    public static final int[] CircleFlowIndicator={0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c};
    public static int CircleFlowIndicator_activeColor=0;
    public static int CircleFlowIndicator_activeRadius=8;
    public static int CircleFlowIndicator_activeType=6;
    public static int CircleFlowIndicator_centered=3;
    public static int CircleFlowIndicator_circleSeparation=7;
    public static int CircleFlowIndicator_fadeOut=4;
    public static int CircleFlowIndicator_inactiveColor=1;
    public static int CircleFlowIndicator_inactiveType=5;
    public static int CircleFlowIndicator_radius=2;
    public static final int[] CustomShapeImageView={0x7f01000d, 0x7f01000e};
    public static int CustomShapeImageView_shape=0;
    public static int CustomShapeImageView_svg_raw_resource=1;
    public static final int[] DynamicHeightImageView={0x7f010017};
    public static int DynamicHeightImageView_heightratio=0;
    public static final int[] JazzyViewPager={0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b};
    public static int JazzyViewPager_fadeEnabled=1;
    public static int JazzyViewPager_outlineColor=3;
    public static int JazzyViewPager_outlineEnabled=2;
    public static int JazzyViewPager_style=0;
    public static final int[] NumberPicker={0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026};
    public static int NumberPicker_internalLayout=8;
    public static int NumberPicker_internalMaxHeight=5;
    public static int NumberPicker_internalMaxWidth=7;
    public static int NumberPicker_internalMinHeight=4;
    public static int NumberPicker_internalMinWidth=6;
    public static int NumberPicker_selectionDivider=1;
    public static int NumberPicker_selectionDividerHeight=2;
    public static int NumberPicker_selectionDividersDistance=3;
    public static int NumberPicker_solidColor=0;
    public static int NumberPicker_virtualButtonPressedDrawable=9;
    public static final int[] StaggeredGridView={0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016};
    public static int StaggeredGridView_column_count=0;
    public static int StaggeredGridView_column_count_landscape=2;
    public static int StaggeredGridView_column_count_portrait=1;
    public static int StaggeredGridView_grid_paddingBottom=7;
    public static int StaggeredGridView_grid_paddingLeft=4;
    public static int StaggeredGridView_grid_paddingRight=5;
    public static int StaggeredGridView_grid_paddingTop=6;
    public static int StaggeredGridView_item_margin=3;
    public static final int[] ViewFlow={0x7f010003};
    public static int ViewFlow_sidebuffer=0;
    public static final int[] drop_down_list_attr={0x7f010000, 0x7f010001, 0x7f010002};
    public static int drop_down_list_attr_isAutoLoadOnBottom=2;
    public static int drop_down_list_attr_isDropDownStyle=0;
    public static int drop_down_list_attr_isOnBottomStyle=1;
  }
}
