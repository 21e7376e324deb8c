package sso.service;

/**
 * 서비스 연결을 사용하는 client 를 나타내는 interface.
 */
public interface ServiceClient {

}
