// Stand-in for MPAndroidChart 2.1's Highlight: a highlighted value (only its type is used).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
