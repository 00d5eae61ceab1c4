package apex.jorje.semantic.ast.context;

/**
 * The calls that an anonymous block's statements make while proxying is on, each to be emitted
 * as a proxy method of the anonymous class once all its members are emitted.
 */
public class ProxyMethodTable {
    private boolean proxy;

    ProxyMethodTable() {
    }

    /**
     * On while the statements of an anonymous block are emitted.
     */
    public void setProxy(boolean proxy) {
        this.proxy = proxy;
    }

    public void emit() {
        throw new UnsupportedOperationException("TODO: emit a proxy method into the current class for each call recorded while proxy was on, then forget them");
    }
}
