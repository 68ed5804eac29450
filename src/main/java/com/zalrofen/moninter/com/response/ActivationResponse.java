package com.zalrofen.moninter.com.response;

/**
 * Classe <b>ActivationResponse</b><br/>
 * Resultat http de l'activation d'un compte RC. Nothing reads its content.
 *
 */
@SuppressWarnings("serial")
public class ActivationResponse extends BaseResponse {
}
