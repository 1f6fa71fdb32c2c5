package com.renmedex.networking.model

import com.renmedex.networking.queries.graphql.type.AuthenticationMediaType
import com.renmedex.networking.queries.graphql.type.CardStatus
import org.threeten.bp.ZonedDateTime

/**
 * A charge card of the user; tokenId is the tag id that authorises a charge. A null status or
 * expiry date means the server sent none.
 */
data class PaymentCard(
    val tokenId: String,
    val alias: String,
    val number: String,
    val expiryDate: ZonedDateTime?,
    val status: CardStatus?
)

/**
 * A card together with the kind of medium it is (RFID tag or app).
 */
data class AuthenticationMedia(
    val card: PaymentCard,
    val type: AuthenticationMediaType
)
