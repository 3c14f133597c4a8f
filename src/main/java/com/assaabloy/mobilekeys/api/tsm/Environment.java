/*
 * Wraps an integer environment code as a value: two instances are equal exactly when their codes
 * match, and the hash is the code itself, so equal environments collide in hash maps as they
 * should.
 */
package com.assaabloy.mobilekeys.api.tsm;

/**
 * The back-end environment a credential belongs to, known by its code.
 */
public final class Environment {
    private final int code;

    public Environment(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Environment && ((Environment) other).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return "Environment[" + code + "]";
    }
}
