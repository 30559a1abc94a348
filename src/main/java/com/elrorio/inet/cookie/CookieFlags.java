/*
 * Ten independent booleans, all false on a new instance, each with a getter and a setter named
 * after its letter; nothing ties one flag to another or checks the flags against the entry's type
 * fact.
 */
package com.elrorio.inet.cookie;

/**
 * The "perm" fact of an MLST/MLSD entry (RFC 3659): one flag for each of the letters
 * a, c, d, e, f, l, m, p, r and w.
 */
public class CookieFlags {
    /**
     * Each flag starts false, so only the letters that are present need a setter call.
     */
    private boolean a, c, d, e, f, l, m, p, r, w;

    public boolean isFlagA() {
        return a;
    }

    public void setFlagA(boolean value) {
        a = value;
    }

    public boolean isFlagC() {
        return c;
    }

    public void setFlagC(boolean value) {
        c = value;
    }

    public boolean isFlagD() {
        return d;
    }

    public void setFlagD(boolean value) {
        d = value;
    }

    public boolean isFlagE() {
        return e;
    }

    public void setFlagE(boolean value) {
        e = value;
    }

    public boolean isFlagF() {
        return f;
    }

    public void setFlagF(boolean value) {
        f = value;
    }

    public boolean isFlagL() {
        return l;
    }

    public void setFlagL(boolean value) {
        l = value;
    }

    public boolean isFlagM() {
        return m;
    }

    public void setFlagM(boolean value) {
        m = value;
    }

    public boolean isFlagP() {
        return p;
    }

    public void setFlagP(boolean value) {
        p = value;
    }

    public boolean isFlagR() {
        return r;
    }

    public void setFlagR(boolean value) {
        r = value;
    }

    public boolean isFlagW() {
        return w;
    }

    public void setFlagW(boolean value) {
        w = value;
    }
}
