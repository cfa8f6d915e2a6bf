/*
 * Fetches a business object from another tenant over HTTP and rebuilds it as a DynamicObject.
 * findBusinessObject is a template: subclasses supply the HTTP method, API path, query parameters,
 * extra headers, body and optionally timeouts. getRequestInfo turns the query context into an
 * access token and a target URL. The token is sent in an access_token header, and a reply whose
 * errorCode is "0" and whose status is true has its data field deserialized against the entity's
 * metadata. Invalid request info, failed calls and unsuccessful replies are logged and yield null.
 */
package kd.bos.workflow.relservice.biz;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.HttpClientUtils;
import kd.bos.workflow.crosstenant.CrossTenantUtil;
import kd.bos.workflow.engine.crosstenant.CrossTenantInfo;
import kd.bos.workflow.relservice.biz.context.BusinessObjectQueryContext;
import kd.bos.workflow.util.WfCommonUtil;

public abstract class AbstractHttpBusinessObjectQuery implements BusinessObjectQuery {

	private static Log logger = LogFactory.getLog(AbstractHttpBusinessObjectQuery.class);

	public static final String REQUESTTYPE_GET = "GET";
    public static final String REQUESTTYPE_POST = "POST";
    
    public static final int DEFAULT_CONNECTIONTIMEOUT = 3000;
    public static final int DEFAULT_READTIMEOUT = 5000;

    public static final String SUCCESSCODEVALUE = "0";
    
    public static final String ERRORCODE = "errorCode";
    public static final String STATUS = "status";
    public static final String DATA = "data";
    
    public static final String ACCESSTOKEN = "accessToken";
    public static final String TARGETTENANTURL = "targetTenantURL";

	public DynamicObject findBusinessObject(String businessKey, String entityNumber, String fields, BusinessObjectQueryContext context) {

		String requestType = getRequestType();
		String apiFormat = getAPIFormat();
		
		// getRequestInfo runs outside the try below, so an exception from the cross-tenant token
		// lookup reaches the caller instead of producing null.
		Map<String, String> requestInfo = getRequestInfo(context);
		String accessToken = getAccessToken(requestInfo);
		String domain = getDomain(requestInfo);
		
		// Only GET or POST, in any case, is accepted, and the API path, token, domain and entity
		// number must all be non-blank. A context that is not of the "CT" data source type leaves
		// the token empty and so always returns null here.
		if(!(StringUtils.equalsIgnoreCase(requestType, REQUESTTYPE_GET) || StringUtils.equalsIgnoreCase(requestType, REQUESTTYPE_POST))
				|| StringUtils.isBlank(apiFormat) || StringUtils.isBlank(accessToken)
				|| StringUtils.isBlank(domain) || StringUtils.isBlank(entityNumber)){
			logger.info(String.format("通过HTTP请求查询业务对象。API请求信息错误或不全。entityNumber:[%s], businessKey:[%s], fields:[%s]", entityNumber, businessKey, fields));
			return null;
		}
		
		Map<String, Object> param = getParam(businessKey, entityNumber, fields);
        param = param != null ? param : new HashMap<>();
        // Each pair is joined as key=value with "&", using the values' string form: {id=1,
        // fields=name} gives id=1&fields=name, in the map's iteration order.
        StringJoiner paramStr = new StringJoiner("&");
        param.forEach((k, v) -> paramStr.add(k + "=" + v));
        
        String url = String.format("%s/%s", domain, apiFormat);
		// The query string is attached only for GET; POST requests do not send the param map.
		if(StringUtils.equalsIgnoreCase(REQUESTTYPE_GET, requestType) && StringUtils.isNotBlank(paramStr.toString())){
			url = String.format("%s?%s", url, paramStr);
		}
		
		Map<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		header.put("access_token", accessToken);
		// Extra headers are added last, so a subclass header with the same name replaces
		// Content-Type or access_token.
		Map<String,String> extHeader = getHeader() == null ? new HashMap<>() : getHeader();
		header.putAll(extHeader);
		
		Map<String, Object> body = getBody(businessKey, entityNumber, fields);
		JSONObject json = new JSONObject();
		json.putAll(body);
		
		// Only negative values fall back to the defaults; zero is passed through unchanged.
		int connectionTimeout = getConnectionTimeout() < 0 ? DEFAULT_CONNECTIONTIMEOUT : getConnectionTimeout();
        int readTimeout = getReadTimeout() < 0 ? DEFAULT_READTIMEOUT : getReadTimeout();

		logger.info(String.format("开始调用API获取业务对象。entityNumber:[%s], businessKey:[%s], fields:[%s]", entityNumber, businessKey, fields));
		try {
			String resultStr = "";
			if (StringUtils.equalsIgnoreCase(REQUESTTYPE_GET, requestType)) {
				// Besides the query string, GET also hands the body map to the HTTP helper.
				resultStr = HttpClientUtils.get(url, header, body, connectionTimeout, readTimeout);
			}else if(StringUtils.equalsIgnoreCase(REQUESTTYPE_POST, requestType)){
				resultStr = HttpClientUtils.postjson(url, header, SerializationUtils.toJsonString(json), connectionTimeout, readTimeout);
			}
			if (StringUtils.isBlank(resultStr)) {
				logger.error("API调用返回结果为空");
				return null;
			}
			JSONObject ret = JSONObject.parseObject(resultStr);
			String errorCode = ret.getString(ERRORCODE);
			// A missing status counts as false, so the reply must carry both errorCode "0" and
			// status true.
			boolean status = (ret.getBoolean(STATUS) == null ? false : ret.getBoolean(STATUS));
			if (SUCCESSCODEVALUE.equals(errorCode) && status) {
				String data = ret.getString(DATA);
				// Blank fields selects the whole entity type. Otherwise a sub-type holding only
				// the listed properties is used: " name, number " becomes [name, number].
				if(StringUtils.isBlank(fields)) {
					MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
					return (DynamicObject) DataEntitySerializer.deSerializerFromString(data, dataEntityType);
				}else {
					List<String> properties = Arrays.stream(fields.trim().split(",")).map(String::trim).collect(Collectors.toList());
					MainEntityType subEntityType = (MainEntityType) EntityMetadataCache.getSubDataEntityType(entityNumber, properties);
					return (DynamicObject) DataEntitySerializer.deSerializerFromString(data, subEntityType);
				}
			} else {
				logger.error(String.format("API调用失败。errorCode[%s]", errorCode));
				return null;
			}
		} catch (Exception e) {
			logger.error(String.format("调用API获取业务对象失败。异常信息:[%s]", WfCommonUtil.getExceptionDetailStacktrace(e)));
			return null;
		}
	}

	@Override
	public boolean exist(String entityNumber, Object businessKey, BusinessObjectQueryContext context) {
		return true;
	}

	/**
	 * Only a context of data source type "CT" fills the map, under the keys accessToken and
	 * targetTenantURL; a null context or any other type gives an empty map.
	 */
	protected Map<String, String> getRequestInfo(BusinessObjectQueryContext context){

		Map<String, String> requestInfo = new HashMap<>();

		if(context == null){
			return requestInfo;
		}

		String dataSource = context.getDataSourceType();
		if ("CT".equals(dataSource)) {
			CrossTenantInfo crossTenantInfo = null;

			if (context.getExtraQueryParam("crossTenantInfo") != null) {
				String crossTenantInfoStr = (String) context.getExtraQueryParam("crossTenantInfo");
				logger.info("crossTenantInfoStr value is: " + crossTenantInfoStr);
				crossTenantInfo = SerializationUtils.fromJsonString(crossTenantInfoStr,
						CrossTenantInfo.class);
			}

			try {
				Map<String, String> targetTenantTokenAndUrlInfo = CrossTenantUtil.getCrossTenantTorken(crossTenantInfo);
				String token = targetTenantTokenAndUrlInfo.get("token");
				String targetTenantURL = targetTenantTokenAndUrlInfo.get("targetTenantUrl");

				requestInfo.put("accessToken", token);
				requestInfo.put("targetTenantURL", targetTenantURL);
			} catch (Exception e) {
				logger.error("get crossTenantToken error, message: " + WfCommonUtil.getExceptionDetailStacktrace(e));
           		// The error is logged and rethrown, so callers of findBusinessObject receive it.
           		throw e;
			}
		}
		return requestInfo;
	}

	protected String getAccessToken(Map<String, String> requestInfo){

		// A null map or a missing key gives null, which findBusinessObject treats as blank.
		return requestInfo != null && requestInfo.get(ACCESSTOKEN) != null ? requestInfo.get(ACCESSTOKEN) : null;
	}

	protected String getDomain(Map<String, String> requestInfo){

		return requestInfo != null && requestInfo.get(TARGETTENANTURL) != null ? requestInfo.get(TARGETTENANTURL) : null;
	}

	protected abstract String getRequestType();

	protected abstract String getAPIFormat();

	protected abstract Map<String, Object> getParam(String businessKey, String entityNumber, String fields);

	protected abstract Map<String, String> getHeader();

	protected abstract Map<String, Object> getBody(String businessKey, String entityNumber, String fields);

	/**
	 * Subclasses may override this; a negative result makes findBusinessObject use the default
	 * instead.
	 */
	protected int getConnectionTimeout(){
		return DEFAULT_CONNECTIONTIMEOUT;
	}

	protected int getReadTimeout(){
		return DEFAULT_READTIMEOUT;
	}

}
