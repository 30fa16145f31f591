package cn.uc.gamesdk.core.pay.config;

import static org.junit.Assert.assertEquals;

import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.data.store.RexProjectStore;
import cn.uc.gamesdk.core.model.rex.RexProject;
import cn.uc.gamesdk.core.store.AccountStores;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 界面入口配置：更新下载的资源项目中的配置优先于内置的
 */
@RunWith(RobolectricTestRunner.class)
public class RexConfCtrlTest {

	@Test
	public void updatedProjectsStatCostFilterIsUsed() throws Exception {
		GlobalVars.context = RuntimeEnvironment.getApplication();
		// 更新模块下载并解压的资源项目 beta，其 conf 目录下有关键环节统计的忽略列表
		File conf = new File(RexConfCtrl.getUiFilePath("beta", true), "conf");
		conf.mkdirs();
		Files.write(new File(conf, "statcost_filter.ini").toPath(), "pay\nlogin".getBytes(StandardCharsets.UTF_8));
		new RexProjectStore(AccountStores.fileStore()) {
			{
				RexProject project = new RexProject();
				project.setId("beta");
				saveRow(project);
			}
		};
		SdkPreference.setRexConfigOption("beta");
		LoginConfig.setH5Available(true);
		try {
			RexConfCtrl.initUiHtmlEntryConf();
			assertEquals(Arrays.asList("pay", "login"), GlobalVars.unUploadBizs);
		} finally {
			LoginConfig.setH5Available(false);
			AccountStores.rexProjectStore().deleteAll();
			SdkPreference.setRexConfigOption("");
			RexConfCtrl.initUiHtmlEntryConf();
		}
	}
}
