/*
 * Stores a fraction reduced to lowest terms at construction, using a recursive Euclidean GCD;
 * toString prints it as numerator/denominator.
 */
package com.peltatia.recordbackground.model;

import org.jetbrains.annotations.NotNull;

public final class Fractions {
    private int numerator;
    private int denominator;

    public Fractions(int numerator, int denominator) {
        this.numerator = numerator;
        this.denominator = denominator;

        this.reduce();
    }

    private void reduce() {

        int gcd = calculateGCD(this.numerator, this.denominator);
        this.numerator /= gcd;
        this.denominator /= gcd;
    }

    /**
     * Euclid's algorithm: 6,8 becomes 8,6, then 6,2, which returns 2, so Fractions(6,8) prints
     * 3/4. y must be non-zero, because x % 0 throws ArithmeticException.
     */
    public int calculateGCD(int x, int y) {
        int remainder = x % y;
        if (remainder == 0) {
            return y;
        } else {
            return calculateGCD(y, remainder);
        }
    }

    @NotNull
    @Override
    public String toString() {
        return this.numerator + "/" + this.denominator;
    }
}
