/*
 * Serves GET /dip by returning whatever DipService.list() yields, passing it through unwrapped
 * when it is non-null.
 */
package center.tech.zlsg.dip.ctl;

import center.tech.zlsg.common.model.ResultException;
import center.tech.zlsg.common.model.ResultMsg;
import center.tech.zlsg.dip.service.DipService;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/dip")
@RestController
@CrossOrigin(origins = "*", maxAge = 3600)
public class DipCtl extends BaseCtl {
	private static final Logger log = LoggerFactory.getLogger(DipCtl.class);

	@Resource
	private DipService dipService;

	/**
	 * 查询列表
	 *
	 * @return
	 */
	@GetMapping
	public Object list(HttpServletRequest request) {
		ResultMsg resultMsg = new ResultMsg();
		try {
			Object obj = dipService.list();
			// A null result is answered with a newly built ResultMsg, so clients get an object
			// instead of an empty body.
			if (null == obj)
				return resultMsg;
			return obj;
		}  catch (ResultException e) {
			// The ResultException carries its own code and message into the response.
			resultMsg.setResult(e);
			return resultMsg;
		} catch (Exception e) {
			// Unexpected errors use code -3 with the exception message, matching the other
			// controllers.
			resultMsg.setCode(-3);
			resultMsg.setMsg(e.getMessage());
			log.error("/dip/list error:" + e.getMessage(), e);
			return resultMsg;
		}
	}
}
