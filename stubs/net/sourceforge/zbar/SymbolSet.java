package net.sourceforge.zbar;

import java.util.ArrayList;

/**
 * Stand-in for the ZBar Java binding: the symbols found by the last scan.
 */
public class SymbolSet extends ArrayList<Symbol> {
}
