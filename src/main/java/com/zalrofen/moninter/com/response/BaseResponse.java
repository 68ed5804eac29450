package com.zalrofen.moninter.com.response;

/**
 * Classe <b>BaseResponse</b><br/>
 * Base pour toutes les classes de reponse autre que le resultat http offert par Google-api
 */
@SuppressWarnings("serial")
public class BaseResponse {
}
