/*
 * Feeds sample SMS bodies to TransactionParser.parse and checks the parsed fields. The helper p
 * unwraps with !!, so a message that should parse but returns null fails with a
 * NullPointerException. Messages that only mention amounts must give null.
 */
package com.dallelin.app.parser

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TransactionParserTest {
    private fun p(s: String) = TransactionParser.parse(s)!!

    @Test fun nonTransactionalAndUnknownGiveNull() {
        // Transaction wording inside failure or loan-limit notices still gives null, as do
        // ordinary chat and empty input.
        assertNull(TransactionParser.parse("Transaction failed. You received Ksh100.00 from JOHN DOE 0712345678"))
        assertNull(TransactionParser.parse("Your loan limit is now Ksh 5,000.00. Ksh50.00 sent to JANE 0712345678"))
        assertNull(TransactionParser.parse("Hello, see you at 5"))
        assertNull(TransactionParser.parse(""))
    }

    @Test fun receivedWithBalance() {
        val t = p("QK1 Confirmed. You have received Ksh1,500.00 from JOHN DOE 0712345678 on 1/2/24. New M-PESA balance is Ksh2,345.50.")
        assertEquals(listOf("in", "Received", "JOHN DOE", "0712345678"), listOf(t.direction, t.category, t.counterparty, t.counterpartyPhone))
        assertEquals(1500.0, t.amount, 0.0)
        assertEquals(2345.5, t.balanceAfter!!, 0.0)
    }

    @Test fun noBalancePhraseLeavesNullAndPaybillBeatsSend() {
        // A "sent to … for account" message counts as Paybill / Till rather than a send, with the
        // account number carried in counterpartyPhone.
        val t = p("Ksh100.00 sent to ACME for account 123456789 on 1/2/24")
        assertEquals(listOf("Paybill / Till", "ACME", "Acct 123456789"), listOf(t.category, t.counterparty, t.counterpartyPhone))
        assertNull(t.balanceAfter)
    }

    @Test fun supermarketRelabelled() {
        val t = p("Ksh850.00 paid to NAIVAS SUPERMARKET. on 1/2/24 at 9:00 AM. New M-PESA balance is Ksh100.00.")
        assertEquals("Groceries / Shopping", t.category)
        assertEquals(100.0, t.balanceAfter!!, 0.0)
    }

    @Test fun foreignCardPurchaseKeepsOriginal() {
        // The amount is the KES figure, while the foreign currency and its amount are kept
        // alongside it.
        val t = p("Card purchase of USD 12.21 (KES 1,580.00) at AMAZON WEB SERVICES. Transaction cost 0.00")
        assertEquals(1580.0, t.amount, 0.0)
        assertEquals("AMAZON WEB SERVICES", t.counterparty)
        assertEquals("USD", t.originalCurrency)
        assertEquals(12.21, t.originalAmount!!, 0.0)
    }

    @Test fun withdrawalIsTransfer() {
        // Withdrawals are flagged as transfers, with the agent number carried in
        // counterpartyPhone.
        val t = p("Ksh2,000.00 withdrawn from agent 12345 - JOE SHOP on 1/2/24")
        assertEquals(true, t.isTransfer)
        assertEquals("Agent 12345", t.counterpartyPhone)
    }
}
