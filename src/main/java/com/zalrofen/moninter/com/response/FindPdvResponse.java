package com.zalrofen.moninter.com.response;

/**
 * Classe <b>FindPdvResponse</b><br/>
 * Resultat http de la recherche de PDV par departement. Nothing reads its content.
 *
 */
@SuppressWarnings("serial")
public class FindPdvResponse extends BaseResponse {
}
