/*
 * Enumerates four variants, each overriding toString to return exactly its own constant name, so
 * toString and name() give the same text.
 */
package com.jaldezo.monitor;

public enum CompanyVersion {
    JALDEZO {
        @Override
        public String toString() {
            return "JALDEZO";
        }
    },TAOSHI {
        @Override
        public String toString() {
            return "TAOSHI";
        }
    },BVBZZH {
        @Override
        public String toString() {
            return "BVBZZH";
        }
    },BRCK {
        @Override
        public String toString() {
            return "BRCK";
        }
    };

    /**
     * Abstract, so any added constant must supply its own toString body.
     */
    public abstract String toString();
}
