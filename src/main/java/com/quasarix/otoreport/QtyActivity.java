package com.quasarix.otoreport;

// Its own flow is not in this project: a plain screen that shows what it was handed.
public class QtyActivity extends PlainScreenActivity {
}
