package com.dallelin.app.parser

import com.dallelin.app.BuildConfig
import com.dallelin.app.util.SupermarketNames

/**
 * M-Pesa, bank and SACCO SMS parser. Turns a raw message into a [ParsedTransaction],
 * or null when the SMS does not match a known transaction format.
 *
 * Covers incoming, outgoing, paybill, till, airtime, Fuliza, M-Shwari, loans,
 * bank-to-M-Pesa, parking/county, mobile banking and SACCO formats.
 */
object TransactionParser {

    internal fun toAmount(s: String) = s.replace(",", "").toDouble()

    /**
     * The amount must have exactly two decimals, and the currency prefix and a single "*" before
     * the digits are optional. Group 1 is the amount, so "balance is Ksh1,250.50" yields
     * "1,250.50", which toAmount turns into 1250.5.
     */
    private val balanceRegex = Regex(
        """balance(?:\s+is|\s+to\s+spend\s+is)\s*(?:Ksh|KES)?\s*\*?([\d,]+\.\d{2})""",
        RegexOption.IGNORE_CASE
    )

    // Rules are tried in order; the first matching regex builds the transaction.
    private val rules: List<Pair<Regex, (MatchResult) -> ParsedTransaction>> = listOf(
        // 1. Receiving money from a person
        Regex("""received\s+Ksh([\d,]+\.\d{2})\s+from\s+([A-Z .'\-]+?)\s+([\d*]{9,12})""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "Received", toAmount(m.groupValues[1]), m.groupValues[2].trim(), m.groupValues[3], null) },

        // 2. Paybill / Till payments
        Regex("""Ksh([\d,]+\.\d{2})\s+sent\s+to\s+([A-Z .'\-]+?)\s+for\s+account\s+([A-Za-z0-9_\-]+)""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Paybill / Till", toAmount(m.groupValues[1]), m.groupValues[2].trim(), "Acct ${m.groupValues[3]}", null) },

        // 3. Send to person
        Regex("""Ksh([\d,]+\.\d{2})\s+sent\s+to\s+([A-Z .'\-]+?)\s+(\d{9,12})""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Sent", toAmount(m.groupValues[1]), m.groupValues[2].trim(), m.groupValues[3], null) },

        // 4. Paybill "paid to"
        Regex("""Ksh([\d,]+\.\d{2})\s+paid\s+to\s+([A-Z0-9 .'\-]+?)\.?\s+on""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Paybill / Till", toAmount(m.groupValues[1]), m.groupValues[2].trim(), null, null) },

        // 5. Airtime
        Regex("""bought\s+Ksh([\d,]+\.\d{2})\s+of\s+airtime""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Airtime", toAmount(m.groupValues[1]), "Airtime purchase", null, null) },

        // 6. Agent withdrawal
        Regex("""Ksh([\d,]+\.\d{2})\s+withdrawn\s+from\s+agent\s+(\d+)\s+-\s+([A-Z0-9 .'\-]+?)\s+on""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Withdrawal", toAmount(m.groupValues[1]), m.groupValues[3].trim(), "Agent ${m.groupValues[2]}", null, true) },

        // 7. Bank to M-Pesa
        Regex("""KES\s+([\d,]+(?:\.\d{2})?)\s+received\s+from\s+([A-Z .'\-]+?)\s+into\s+A/C\s*(\*+\d+)?""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "Bank transfer", toAmount(m.groupValues[1]), m.groupValues[2].trim(), null, null) },

        // 8. Payment notification (Till No.)
        Regex("""Payment\s+of\s+KES\.?\s*([\d,]+\.\d{2})\s+to\s+([A-Z0-9 .'\-]+?)\.*\s+Till\s+No\.?\s*(\d+)\s+has\s+been\s+received""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Paybill / Till", toAmount(m.groupValues[1]), m.groupValues[2].trim(), "Till ${m.groupValues[3]}", null) },

        // 9. Card purchase (simple)
        Regex("""purchase\s+of\s+KES\s+([\d,]+\.\d{2})\s+on\s+[\d\-:\s]+at\s+([A-Z0-9 .'\-&]+?)\s+using""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Card purchase", toAmount(m.groupValues[1]), m.groupValues[2].trim(), null, null) },

        // 9b. Foreign-currency card purchase — "purchase of USD 12.21 (KES 1,580.00) at X. Transaction cost..."
        // The leading "CCY amount" is the original spend; the "(KES x)" in parentheses is what was
        // charged. The KES charge is stored as the amount, and the foreign amount + currency are
        // kept as originalCurrency/originalAmount.
        Regex("""purchase\s+of\s+([A-Z]{3})\s*([\d,]+\.\d{2})\s*\(\s*KES\s*([\d,]+\.\d{2})\s*\)\s+at\s+([A-Z0-9 .'\-&]+?)(?:\s+using|\.|${'$'})""", RegexOption.IGNORE_CASE) to
            { m: MatchResult ->
                ParsedTransaction(
                    "out",
                    "Card purchase (foreign currency)",
                    toAmount(m.groupValues[3]),
                    m.groupValues[4].trim(),
                    null,
                    null,
                    originalCurrency = m.groupValues[1].uppercase(),
                    originalAmount = toAmount(m.groupValues[2])
                )
            },

        // 10. Biller payment notification
        Regex("""Payment\s+of\s+Ksh\.?\s*([\d,]+\.\d{2})\s+to\s+([A-Z .'\-]+?)\((\d+)\)\s+has\s+been\s+received""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Paybill / Till", toAmount(m.groupValues[1]), m.groupValues[2].trim(), "Ref ${m.groupValues[3]}", null) },

        // 11. KCB M-PESA loan
        Regex("""loan\s+Top-up\s+of\s+KES\s+([\d,]+\.\d{2})\s+has\s+been\s+processed""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "Loan", toAmount(m.groupValues[1]), "KCB M-PESA Loan", null, null) },

        // 12. SACCO credit — "KES 11,000.00 has been credited into your Example Sacco,"
        Regex("""KES\s*\*?([\d,]+\.\d{2})\s+has\s+been\s+credited\s+into\s+your\s+([A-Za-z ]+?),""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "Savings (${m.groupValues[2].trim()})", toAmount(m.groupValues[1]), "SACCO / Chama contribution", null, null) },

        // 13. Card transaction — "A transaction of KES X has been made on your Mpesa card..."
        Regex("""transaction\s+of\s+KES\s+([\d,]+\.\d{2})\s+has\s+been\s+made\s+on\s+your\s+(\w+)\s+card\s+[X\d]+\s+at\s+([A-Z0-9 .'\-&]+?)\.""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Card purchase (${m.groupValues[2]})", toAmount(m.groupValues[1]), m.groupValues[3].trim(), null, null) },

        // 14. Bank-to-M-Pesa transfer — "Bank to M-Pesa transfer of KES 5,000.00 to <number> - <NAME> ..."
        Regex("""Bank\s+to\s+M-PESA\s+transfer\s+of\s+KES\s+([\d,]+\.\d{2})\s+to\s+(\d+)\s*-\s*([A-Z .'\-]+?)\s+successfully\s+processed""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "Bank transfer", toAmount(m.groupValues[1]), m.groupValues[3].trim(), m.groupValues[2], null) },

        // 15. Fuliza access fee
        Regex("""Fuliza\s+M-PESA\s+amount\s+is\s+Ksh\s*[\d,]+\.\d{2}\.\s*Access\s+Fee\s+charged\s+Ksh\s*([\d,]+\.\d{2})""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Fuliza Fee", toAmount(m.groupValues[1]), "Fuliza M-PESA overdraft", null, null) },

        // 16. KCB transfer from M-Pesa — "transfered Ksh600.00 from your KCB M-PESA account"
        Regex("""transfered\s+Ksh([\d,]+\.\d{2})\s+from\s+your\s+KCB\s+M-PESA\s+account""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "KCB Transfer", toAmount(m.groupValues[1]), "KCB M-PESA Account", null, null) },

        // 17. SEND TO M-PESA success (card → phone)
        Regex("""SEND\s+TO\s+M-PESA\s+request\s+of\s+KES\s*([\d,]+\.\d{2})\s+from\s+([\d*]+)\s+to\s+([\d*]+)\s*-\s*([A-Z .'\-]+?)\s+at\s+.+?\s+has\s+been\s+processed\s+successfully""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "KCB Transfer", toAmount(m.groupValues[1]), m.groupValues[4].trim(), m.groupValues[2], null) },

        // 18. KCB Pay Bill — "Ksh4,000.00 sent to KCB Pay Bill 522533 for account ..."
        Regex("""Ksh\s*([\d,]+\.\d{2})\s+sent\s+to\s+KCB\s+Pay\s+Bill\s+(\d+)\s+for\s+account\s+([A-Za-z0-9*]+)\s+([A-Z .'\-]+?)\s+has\s+been\s+received""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Paybill / Till", toAmount(m.groupValues[1]), m.groupValues[4].trim(), "KCB PayBill ${m.groupValues[2]}", null) },

        // 19. KCB Bank account — "Ksh5,000.00 sent to KCB account ... has been received"
        Regex("""Ksh\s*([\d,]+\.\d{2})\s+sent\s+to\s+KCB\s+account\s+([A-Z0-9 .'\-]+?)\s+([\d#/]+)\s+has\s+been\s+received""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "KCB Transfer", toAmount(m.groupValues[1]), m.groupValues[2].trim(), m.groupValues[3], null) },

        // 20. SEND TO M-PESA — bank received
        Regex("""received\s+KES\s*([\d,]+\.\d{2})\s+from\s+([A-Z .'\-]+?)\s*-\s*([\d*]{9,12})\s+at\s+.+?\s+via\s+KCB""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "KCB Transfer", toAmount(m.groupValues[1]), m.groupValues[2].trim(), m.groupValues[3], null) },

        // 21. EzyPay (parking / county fees)
        Regex("""received\s+your\s+payment\s+of\s+Kes\.?\s*([\d,]+(?:\.\d{2})?)\s+for\s+([A-Z0-9 .'\-]+?)\s+in\s+([A-Z .'\-]+?)\.""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Parking / County Fee", toAmount(m.groupValues[1]), "${m.groupValues[3].trim()} (${m.groupValues[2].trim()})", null, null) },

        // 22. Generic "<name> Fee of N/= received" catch-all
        Regex("""([A-Za-z ]+?)\s+Fee\s+of\s+([\d,]+)/=\s+received""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Parking / County Fee", toAmount(m.groupValues[2]), m.groupValues[1].trim(), null, null) },

        // 23. Parking payment with date — "Your parking payment of Ksh 300.00 on 11-04-2026 20:38"
        Regex("""parking\s+payment\s+of\s+Ksh\s*([\d,]+(?:\.\d{2})?)\s+on\s+[\d\-]+\s+[\d:]+""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Parking / County Fee", toAmount(m.groupValues[1]), "Parking payment", null, null) },

        // 24. Sent to name + date (no M-Pesa number)
        Regex("""Ksh([\d,]+\.\d{2})\s+sent\s+to\s+([A-Z .'\-]+?)\s+on\s+\d""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Sent", toAmount(m.groupValues[1]), m.groupValues[2].trim(), null, null) },

        // 25. Received with date (no phone number)
        Regex("""received\s+Ksh([\d,]+\.\d{2})\s+from\s+([A-Z .'\-]+?)\s+on\s+\d""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "Received", toAmount(m.groupValues[1]), m.groupValues[2].trim(), null, null) },

        // 26. "has sent KShs" format
        Regex("""([A-Z .'\-]+?)\s+has\s+sent\s+KShs\.?\s*([\d,]+(?:\.\d+)?)\s+to\s+your\s+MPESA""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "Received", toAmount(m.groupValues[2]), m.groupValues[1].trim(), null, null) },

        // 27. Bill payment via bill manager
        Regex("""Bill\s+payment\s+to\s+([A-Z0-9 .'\-]+?)\s+of\s+KES\.?\s*([\d,]+\.\d{2})\s+for\s+account\s+(\d+)""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Paybill / Till", toAmount(m.groupValues[2]), m.groupValues[1].trim(), "Acct ${m.groupValues[3]}", null) },

        // 28. Loan disbursed to an account
        Regex("""we\s+have\s+disbursed\s+KES\s*\*?([\d,]+\.\d{2})\s+to\s+your\s+([A-Za-z ]+?)\s+Account""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "Loan", toAmount(m.groupValues[1]), "${m.groupValues[2].trim()} disbursement", null, null) },

        // 29. Sacco savings credited — "KES 1000.00 has been credited to your Test Sacco Account No"
        Regex("""KES\s*\*?([\d,]+\.\d{2})\s+has\s+been\s+credited\s+to\s+your\s+([A-Za-z ]+?)\s+Account\s+No""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "Savings (${m.groupValues[2].trim()})", toAmount(m.groupValues[1]), "SACCO / Chama contribution", null, null) },

        // 30. Bank account debited — "KES 11,000.00 has been debited from your Example Sacco Account"
        Regex("""KES\s*\*?([\d,]+\.\d{2})\s+has\s+been\s+debited\s+from\s+your\s+([A-Za-z ]+?)\s+Account""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Bank debit", toAmount(m.groupValues[1]), "${m.groupValues[2].trim()} (SACCO)", null, null) },

        // 31. KPLC postpaid — "Payment of Ksh X received for Meter No.<number>"
        Regex("""Payment\s+of\s+Ksh\s*([\d,]+\.\d{2})\s+received\s+for\s+Meter\s+No\.?\s*(\d+)""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Utilities (Electricity/KPLC)", toAmount(m.groupValues[1]), "KPLC token purchase", "Meter ${m.groupValues[2]}", null) },

        // 32. Water / county payment — "Payment of Ksh 1200.00 for A/c 4321 received successfully"
        Regex("""Payment\s+of\s+Ksh\s*([\d,]+\.\d{2})\s+for\s+A/c\s+(\d+)\s+received\s+successfully""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Water", toAmount(m.groupValues[1]), "Water/county bill payment", "A/c ${m.groupValues[2]}", null) },

        // 33. Fuliza used to pay someone
        Regex("""Fuliza\s+M-PESA\s+Ksh\s*([\d,]+\.\d{2})\s+used\s+to\s+pay\s+([A-Z0-9 .'\-]+?)\s+on""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Other", toAmount(m.groupValues[1]), m.groupValues[2].trim(), null, null) },

        // 34. M-Shwari loan disbursed
        Regex("""M-Shwari\s+loan\s+of\s+Ksh\s*([\d,]+\.\d{2})\s+has\s+been\s+disbursed""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "Loan", toAmount(m.groupValues[1]), "M-Shwari Loan", null, null) },

        // 35. M-Shwari loan repaid — "Ksh 200.00 has been successfully paid towards your M-Shwari loan"
        Regex("""Ksh\s*([\d,]+\.\d{2})\s+has\s+been\s+successfully\s+paid\s+towards\s+your\s+M-Shwari\s+loan""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Loan", toAmount(m.groupValues[1]), "M-Shwari repayment", null, null) },

        // 36. A/C debited (bank direct)
        Regex("""Ksh\s*([\d,]+\.\d{2})\s+has\s+been\s+debited\s+from\s+your\s+A/c\s+(\d+)""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Bank debit", toAmount(m.groupValues[1]), "Bank transaction", "A/c ${m.groupValues[2]}", null) },

        // 37. A/C credited (bank direct)
        Regex("""A/c\s+(\d+)\s+credited\s+with\s+Ksh\s*([\d,]+\.\d{2})""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "Bank credit", toAmount(m.groupValues[2]), "Bank transaction", "A/c ${m.groupValues[1]}", null) },

        // 38. Debited variant
        Regex("""debited\s+KES\s*([\d,]+\.\d{2})""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Bank debit", toAmount(m.groupValues[1]), "Bank transaction", null, null) },

        // 39. Credited variant
        Regex("""credited\s+(?:with\s+)?KES\s*([\d,]+\.\d{2})""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "Bank credit", toAmount(m.groupValues[1]), "Bank transaction", null, null) },

        // 40. Bare "sent Ksh Xxxx to NAME FOR NUMBER on DATE"
        Regex("""sent\s+Ksh\.?\s*([\d,]+\.?\d*)\s+to\s+([A-Z0-9 .'\-/&]+?)\s+(?:for\s+)?(\d{4,12})\s+on""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Bank transfer", toAmount(m.groupValues[1]), m.groupValues[2].trim(), m.groupValues[3], null) },

        // 41. SACCO deposit (cash)
        Regex("""KES\.?\s*([\d,]+\.\d{2})\s+has\s+been\s+deposited\s+into\s+Account\s+([\d*]+)\s+at\s+(\w+\s+Sacco)""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "Savings (${m.groupValues[3].trim()})", toAmount(m.groupValues[1]), "SACCO deposit", null, null) },

        // 42. Sacco Kes credit (capital case)
        Regex("""sum\s+of\s+Kes\s*([\d,]+\.\d{2})\s+has\s+been\s+credited\s+to\s+your\s+account\s+(\d+)""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "Savings", toAmount(m.groupValues[1]), "SACCO deposit", null, null) },

        // 43. Ziidi investment
        Regex("""successfully\s+invested\s+Ksh\s*([\d,]+\.\d{2})\s+of\s+transaction\s+code""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Savings (Ziidi)", toAmount(m.groupValues[1]), "Ziidi investment", null, null, true) },

        // 44. Ziidi withdrawal
        Regex("""successfully\s+withdrawn\s+Ksh\.?\s*([\d,]+\.\d{2})\s+of\s+transaction\s+code""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("in", "Savings (Ziidi)", toAmount(m.groupValues[1]), "Ziidi withdrawal", null, null, true) },

        // 45. Credit card repayment
        Regex("""payment\s+of\s*KES\s*([\d,]+\.\d{2})\s+for\s+credit\s+card\s+number\s+[\d*]+\s+has\s+been\s+received""", RegexOption.IGNORE_CASE) to
            { m: MatchResult -> ParsedTransaction("out", "Card payment", toAmount(m.groupValues[1]), "Credit card repayment", null, null, true) },
    )

    // --- Non-transactional messages (reminders, promos, failed/declined requests, fraud
    //     warnings, outage notices, codes, etc.) that may contain phrases matched by the
    //     rules above. Checked first so they never produce a phantom transaction. A message
    //     is skipped if it matches any of these case-insensitively. ---
    private val nonTransactionalHint = Regex(
        """kind\s+reminder\s+to\s+clear|Student:\s|Charged:\s|loan\s+limit|Smart\s+Savers\s+Challenge|borrow\s+smarter|cashback\s+on\s+facility|was\s+declined|Transaction\s+failed|^Failed\.|has\s+been\s+used\s+to\s+(?:partially|fully)\s+pay\s+your\s+outstanding\s+Fuliza|fraudsters|intermittent\s+(?:access|disruption)|Total\s+Outstanding\s+Balance|loan\s+request\s+will\s+be\s+processed|branches\s+will\s+be\s+closed|Verification\s+code\s+is|Activation\s+code:|wrong\s+PIN|PIN\s+was\s+incorrect|Application\s+No\.\s*[\d/]+\s+for\s+an\s+amount|has\s+guaranteed\s+KES""",
        RegexOption.IGNORE_CASE
    )

    /**
     * Returns null for an empty body, for any body matching nonTransactionalHint, and for a body
     * no rule matches. The hint check must run before the rules, because reminders, declines and
     * promos often contain an amount phrase that a rule would otherwise turn into a transaction.
     */
    fun parse(body: String): ParsedTransaction? {
        // Skip informational non-transaction messages that would otherwise partially match.
        if (nonTransactionalHint.containsMatchIn(body)) return null

        // Rules are tried in list order and the first one that finds a match builds the result, so
        // a more specific pattern must come before any looser one that also fits its text. For
        // example, the "for account" paybill rule comes before the "sent to NAME NUMBER" rule. The
        // name class in the later rule accepts letters and spaces, so on "Ksh100.00 sent to ACME
        // for account 123456789" it could take "ACME for account" as the name and the account as
        // the phone number. Likewise, the bare "debited KES" and "credited KES" rules sit near the
        // end so the specific bank and SACCO formats win first.
        for ((regex, build) in rules) {
            // find is unanchored and returns the earliest match anywhere in the body. A rule's
            // phrase can therefore sit after unrelated text, and only its first occurrence is
            // used.
            val m = regex.find(body) ?: continue
            // The builder reads captures by group index, so changing a rule's groups means
            // updating its builder indices as well.
            val txn = build(m)
            // The balance is searched across the whole body, separately from whichever rule
            // matched. It is null when the message has no "balance is" or "balance to spend is"
            // phrase. If a balance phrase is found but its value fails to parse, toAmount throws
            // out of parse.
            val bal = balanceRegex.find(body)?.groupValues?.get(1)?.let { toAmount(it) }
            // copy keeps every field the rule set and replaces only balance. Any value a builder
            // put there is therefore overwritten, and it becomes null when no balance phrase is
            // present.
            val result = txn.copy(balanceAfter = bal)
            // In builds with SMS auto-detection, label purchases from known supermarkets
            // as "Groceries / Shopping" based on the parsed counterparty.
            if (BuildConfig.SMS_AUTO_DETECT_AVAILABLE &&
                SupermarketNames.matches(result.counterparty) != null) {
                // This only runs when the build flag is on and SupermarketNames finds the parsed
                // counterparty. It replaces whatever label the rule chose and does not check
                // direction, so an incoming transaction from a matching name is relabelled too.
                return result.copy(category = "Groceries / Shopping")
            }
            return result
        }
        // Reached only when no rule matched anywhere in the body.
        return null
    }
}
