/*
 * Defines the fixed set of transaction category labels. The section comments group them by money
 * source and by kind of expense. listOf keeps insertion order, so anything that iterates the list
 * sees the labels exactly as written here.
 */
package com.dallelin.app.util

/**
 * This object holds only this list, and its single instance is created when first accessed.
 */
object Categories {
    /**
     * Entries are plain strings with no ids, so labels that differ in any character are distinct.
     * Every entry is currently unique, and "Other" is kept last.
     */
    val OPTIONS = listOf(
        // --- Cash (physical) ---
        "Cash Received",
        "Cash Spent",
        // --- M-Pesa / electronic ---
        "Received",
        "Sent",
        "Salary / Income",
        "Paybill / Till",
        "Airtime",
        "Withdrawal",
        "Card purchase",
        // --- Bank accounts ---
        "Bank transfer",
        "Bank debit",
        "Bank credit",

        // --- Common recurring household / fixed bills ---
        "Rent",
        "Utilities (Electricity/KPLC)",
        "Water",
        "Internet / WiFi",
        "Groceries / Shopping",
        "Food & Dining (Restaurants/Eateries)",
        "Transport / Fuel",
        "Personal Care / Clothing",
        "Church / Tithe / Offering",
        "Childcare",
        "Investment",

        "Taxes / Government Fees",
        "Medical / Health",
        "Education / School Fees",
        "Insurance",

        "Subscriptions",
        "Repairs / Maintenance",

        "Gifts / Donations",
        "Family Support / Dependents",
        "Business Expense",
        "Parking / County Fee",

        "Loan",

        "Savings",
        "SACCO / Chama",
        "Entertainment",
        "Betting / Gambling",
        "Domestic Help / Wages",
        "Fuliza Fee",
        "Other"
    )
}
