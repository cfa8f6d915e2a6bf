-- Stand-in for the host platform's database: the host tables the module reads, on H2.
create table if not exists wf_execution (id bigint primary key, businesskey varchar(64), suspensionstate varchar(8) default '1', scope varchar(8) default '1');
create table if not exists wf_timerjob (id bigint auto_increment primary key, businesskey varchar(64), jobhandlertype varchar(64));
create table if not exists wf_deadletterjob (id bigint auto_increment primary key, businesskey varchar(64), jobhandlertype varchar(64));
create table if not exists t_wf_task (fid bigint primary key, fbusinesskey varchar(64), fentitynumber varchar(64), fbatchop varchar(8),
  fendtype varchar(16) default 'pc', factive varchar(1) default '1', fprocessingpage varchar(64), fcaptionpc varchar(255),
  fentityname varchar(255), fstartname varchar(255), fcontrol varchar(255), fprocinstid bigint, fprocdefid bigint,
  fcategory varchar(32), ftaskdefkey varchar(64), fsource varchar(16) default 'WF', ftaskstate varchar(16) default 'todo',
  fpriority int default 0, fcreatedate timestamp default current_timestamp);
create table if not exists t_wf_participant (fid bigint auto_increment primary key, ftaskid bigint, fuserid bigint, fcategory varchar(32),
  fbusinesskey varchar(64), ftype varchar(16) default 'participant', fcompositetaskid bigint default 0, fisdisplay varchar(1) default '1');
create view if not exists wf_tohandle as select t.fid taskid, p.fuserid userid, t.fsource source, t.ftaskstate taskstate,
  t.fpriority priority, t.fcreatedate createdate, t.fprocessingpage formid
  from t_wf_task t join t_wf_participant p on p.ftaskid = t.fid where p.ftype = 'participant' and p.fisdisplay = '1';
create table if not exists wf_coordinaterecord (id bigint auto_increment primary key, taskid bigint);
create table if not exists bos_formmeta (id bigint auto_increment primary key, number varchar(64), modeltype varchar(32),
  billnofield varchar(64), numberfield varchar(64), appid varchar(32));
create table if not exists wf_taskattributerule (id bigint auto_increment primary key, userid bigint, type varchar(32),
  autoexenexttask varchar(1), config varchar(2000), name varchar(255), createdate timestamp, modifydate timestamp);
create table if not exists wf_historicalprocesses (id bigint primary key, businesskey varchar(64), superprocessinstanceid bigint default 0);
create table if not exists wf_hicomment (id bigint auto_increment primary key, procinstid bigint, businesskey varchar(64), type varchar(32),
  activityid varchar(64), activityname varchar(255), assignee varchar(255), message varchar(2000), result varchar(64),
  commenttime timestamp default current_timestamp);
create table if not exists wf_trddatasource (id bigint auto_increment primary key, processinstanceid bigint, superprocinstid bigint,
  callexecutionid bigint, type varchar(16), sourcetype varchar(16), sourcedetailsjson varchar(4000));
-- A bill entity of the example and the tests (its table is named like the entity).
create table if not exists demo_bill (id bigint primary key, billno varchar(64));
