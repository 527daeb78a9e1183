package com.briratra.pro.model.data.xlsx.sheet.account;

import com.briratra.pro.model.utils.NumberCorrector;

import java.io.Serializable;
import java.math.BigDecimal;

public class Account implements Serializable{
    private String name;
    private BigDecimal balance;

    /**
     * BigDecimal.valueOf(double) takes the shortest decimal form, so 0.1 gains no extra digits.
     * NumberCorrector is applied in both constructors.
     */
    public Account(String name, double balance) {
        this(name, BigDecimal.valueOf(balance));
    }

    public Account(String name, BigDecimal balance) {
        this.name = name;
        this.balance = NumberCorrector.correct(balance);
    }

    public String getName() {
        return name;
    }

    public BigDecimal getBalance() {
        return balance;
    }
}
