/*
 * Stand-in for the ZBar bar code reader (net.sourceforge.zbar, served only inside the zbar AAR
 * with a native library that cannot load under Robolectric). SymbolSet: the bar codes found by
 * the last scan.
 */
package net.sourceforge.zbar;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.List;

public class SymbolSet extends AbstractCollection<Symbol> {
    private final List<Symbol> symbols;

    SymbolSet(List<Symbol> symbols) {
        this.symbols = symbols;
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }

    @Override
    public int size() {
        return symbols.size();
    }
}
