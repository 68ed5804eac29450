package com.zalrofen.moninter.model;

/**
 * Client identity sent to the card check (cardquest): the same fields as CustomerDetailsFidV2,
 * of which only numfid, nom, prenom and dateN are set.
 */
public class CardQuestCustomerDetailsFidV2 extends CustomerDetailsFidV2 {
}
