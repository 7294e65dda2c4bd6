package com.raltaren.superlistview.superlistview;

public final class R {
    public static final class attr {
        public static final int supergv__columns=0x7f010184;
        public static final int supergv__verticalSpacing=0x7f010185;
        public static final int supergv__horizontalSpacing=0x7f010186;
        public static final int superlv__listSelector=0x7f010187;
        public static final int superlv__empty=0x7f010188;
        public static final int superlv__moreProgress=0x7f010189;
        public static final int superlv__progress=0x7f01018a;
        public static final int superlv__listDivider=0x7f01018b;
        public static final int superlv__listDividerHeight=0x7f01018c;
        public static final int superlv__listClipToPadding=0x7f01018d;
        public static final int superlv__listPadding=0x7f01018e;
        public static final int superlv__listPaddingTop=0x7f01018f;
        public static final int superlv__listPaddingBottom=0x7f010190;
        public static final int superlv__listPaddingLeft=0x7f010191;
        public static final int superlv__listPaddingRight=0x7f010192;
        public static final int superlv__scrollbarStyle=0x7f010193;
        public static final int superlv_mainLayoutID=0x7f010194;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200c0;
    }
    public static final class id {
        public static final int ptr_layout=0x7f0d01ff;
        public static final int more_progress=0x7f0d0201;
        public static final int empty=0x7f0d0200;
        public static final int insideInset=0x7f0d003f;
        public static final int outsideInset=0x7f0d0041;
        public static final int outsideOverlay=0x7f0d0042;
        public static final int insideOverlay=0x7f0d0040;
    }
    public static final class layout {
        public static final int view_more_progress=0x7f04008f;
        public static final int view_progress=0x7f040090;
        public static final int view_progress_gridview=0x7f040091;
        public static final int view_progress_listview=0x7f040092;
    }
    public static final class string {
        public static final int app_name=0x7f070067;
    }
    public static final class styleable {
        public static final int[] supergridview = new int[] {
            0x7f010184,
            0x7f010185,
            0x7f010186
        };
        /**
         * <p>This symbol is the offset where the {@link com.raltaren.superlistview.superlistview.R.attr#supergv__columns}
         * attribute's value can be found in the {@link #supergridview} array.
         * @attr name com.raltaren.superlistview.superlistview:supergv__columns
        */
        public static final int supergridview_supergv__columns = 0;
        /**
         * <p>This symbol is the offset where the {@link com.raltaren.superlistview.superlistview.R.attr#supergv__verticalSpacing}
         * attribute's value can be found in the {@link #supergridview} array.
         * @attr name com.raltaren.superlistview.superlistview:supergv__verticalSpacing
        */
        public static final int supergridview_supergv__verticalSpacing = 1;
        /**
         * <p>This symbol is the offset where the {@link com.raltaren.superlistview.superlistview.R.attr#supergv__horizontalSpacing}
         * attribute's value can be found in the {@link #supergridview} array.
         * @attr name com.raltaren.superlistview.superlistview:supergv__horizontalSpacing
        */
        public static final int supergridview_supergv__horizontalSpacing = 2;
        public static final int[] superlistview = new int[] {
            0x7f010187,
            0x7f010188,
            0x7f010189,
            0x7f01018a,
            0x7f01018b,
            0x7f01018c,
            0x7f01018d,
            0x7f01018e,
            0x7f01018f,
            0x7f010190,
            0x7f010191,
            0x7f010192,
            0x7f010193,
            0x7f010194
        };
        /**
         * <p>This symbol is the offset where the {@link com.raltaren.superlistview.superlistview.R.attr#superlv__listSelector}
         * attribute's value can be found in the {@link #superlistview} array.
         * @attr name com.raltaren.superlistview.superlistview:superlv__listSelector
        */
        public static final int superlistview_superlv__listSelector = 0;
        /**
         * <p>This symbol is the offset where the {@link com.raltaren.superlistview.superlistview.R.attr#superlv__empty}
         * attribute's value can be found in the {@link #superlistview} array.
         * @attr name com.raltaren.superlistview.superlistview:superlv__empty
        */
        public static final int superlistview_superlv__empty = 1;
        /**
         * <p>This symbol is the offset where the {@link com.raltaren.superlistview.superlistview.R.attr#superlv__moreProgress}
         * attribute's value can be found in the {@link #superlistview} array.
         * @attr name com.raltaren.superlistview.superlistview:superlv__moreProgress
        */
        public static final int superlistview_superlv__moreProgress = 2;
        /**
         * <p>This symbol is the offset where the {@link com.raltaren.superlistview.superlistview.R.attr#superlv__progress}
         * attribute's value can be found in the {@link #superlistview} array.
         * @attr name com.raltaren.superlistview.superlistview:superlv__progress
        */
        public static final int superlistview_superlv__progress = 3;
        /**
         * <p>This symbol is the offset where the {@link com.raltaren.superlistview.superlistview.R.attr#superlv__listDivider}
         * attribute's value can be found in the {@link #superlistview} array.
         * @attr name com.raltaren.superlistview.superlistview:superlv__listDivider
        */
        public static final int superlistview_superlv__listDivider = 4;
        /**
         * <p>This symbol is the offset where the {@link com.raltaren.superlistview.superlistview.R.attr#superlv__listDividerHeight}
         * attribute's value can be found in the {@link #superlistview} array.
         * @attr name com.raltaren.superlistview.superlistview:superlv__listDividerHeight
        */
        public static final int superlistview_superlv__listDividerHeight = 5;
        /**
         * <p>This symbol is the offset where the {@link com.raltaren.superlistview.superlistview.R.attr#superlv__listClipToPadding}
         * attribute's value can be found in the {@link #superlistview} array.
         * @attr name com.raltaren.superlistview.superlistview:superlv__listClipToPadding
        */
        public static final int superlistview_superlv__listClipToPadding = 6;
        /**
         * <p>This symbol is the offset where the {@link com.raltaren.superlistview.superlistview.R.attr#superlv__listPadding}
         * attribute's value can be found in the {@link #superlistview} array.
         * @attr name com.raltaren.superlistview.superlistview:superlv__listPadding
        */
        public static final int superlistview_superlv__listPadding = 7;
        /**
         * <p>This symbol is the offset where the {@link com.raltaren.superlistview.superlistview.R.attr#superlv__listPaddingTop}
         * attribute's value can be found in the {@link #superlistview} array.
         * @attr name com.raltaren.superlistview.superlistview:superlv__listPaddingTop
        */
        public static final int superlistview_superlv__listPaddingTop = 8;
        /**
         * <p>This symbol is the offset where the {@link com.raltaren.superlistview.superlistview.R.attr#superlv__listPaddingBottom}
         * attribute's value can be found in the {@link #superlistview} array.
         * @attr name com.raltaren.superlistview.superlistview:superlv__listPaddingBottom
        */
        public static final int superlistview_superlv__listPaddingBottom = 9;
        /**
         * <p>This symbol is the offset where the {@link com.raltaren.superlistview.superlistview.R.attr#superlv__listPaddingLeft}
         * attribute's value can be found in the {@link #superlistview} array.
         * @attr name com.raltaren.superlistview.superlistview:superlv__listPaddingLeft
        */
        public static final int superlistview_superlv__listPaddingLeft = 10;
        /**
         * <p>This symbol is the offset where the {@link com.raltaren.superlistview.superlistview.R.attr#superlv__listPaddingRight}
         * attribute's value can be found in the {@link #superlistview} array.
         * @attr name com.raltaren.superlistview.superlistview:superlv__listPaddingRight
        */
        public static final int superlistview_superlv__listPaddingRight = 11;
        /**
         * <p>This symbol is the offset where the {@link com.raltaren.superlistview.superlistview.R.attr#superlv__scrollbarStyle}
         * attribute's value can be found in the {@link #superlistview} array.
         * @attr name com.raltaren.superlistview.superlistview:superlv__scrollbarStyle
        */
        public static final int superlistview_superlv__scrollbarStyle = 12;
        /**
         * <p>This symbol is the offset where the {@link com.raltaren.superlistview.superlistview.R.attr#superlv_mainLayoutID}
         * attribute's value can be found in the {@link #superlistview} array.
         * @attr name com.raltaren.superlistview.superlistview:superlv_mainLayoutID
        */
        public static final int superlistview_superlv_mainLayoutID = 13;
    };
}
